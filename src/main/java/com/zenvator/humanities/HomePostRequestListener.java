/*
 * Fills the home activity's TabHost with one tab per entry in its static tab tables and records
 * each tab's red dot and count views in the activity's arrays. Every tab fragment gets the same
 * Bundle carrying subjectList. Afterwards, each entry in tabIds turns on one dot.
 */
package com.zenvator.humanities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import app.request.HttpRequestTask;

import com.zenvator.autolayout.AutoLayoutUtils;

/**
 * Builds YibaoHomeActivity's tabs once the unread summary has been asked for, and shows the red
 * dots of the tabs it names (numbered from 1), except the current one.
 */
class HomePostRequestListener implements HttpRequestTask.RequestCallback {

    private YibaoHomeActivity activity;

    HomePostRequestListener(YibaoHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // One Bundle is shared by all the tabs, under the key unreadList.
        Bundle data = new Bundle();
        data.putSerializable("unreadList", activity.subjectList);
        LayoutInflater inflater = LayoutInflater.from(activity);
        TabWidget tabWidget = activity.tabHost.getTabWidget();
        // tabIconResIds, tabFragmentClasses, tabRedDots and tabCounts must be at least as long as
        // tabTitleResIds, or the indexing by i throws.
        for (int i = 0; i < YibaoHomeActivity.tabTitleResIds.length; i++) {
            // Inflated with the TabWidget as parent but not attached, so the indicator gets params
            // from that parent, which AutoLayoutUtils.apply reads.
            View indicator = inflater.inflate(R.layout.tab_host_widget_indicator, tabWidget, false);
            ((ImageView) indicator.findViewById(R.id.image)).setImageResource(YibaoHomeActivity.tabIconResIds[i]);
            ((TextView) indicator.findViewById(R.id.text)).setText(YibaoHomeActivity.tabTitleResIds[i]);
            activity.tabRedDots[i] = indicator.findViewById(R.id.red_dot);
            activity.tabCounts[i] = indicator.findViewById(R.id.count_text);
            AutoLayoutUtils.apply(indicator);
            // The tab is tagged with its title string; HomePushReceiver looks up the article
            // fragment by the same string.
            TabHost.TabSpec spec = activity.tabHost.newTabSpec(activity.getString(YibaoHomeActivity.tabTitleResIds[i]))
                    .setIndicator(indicator);
            activity.tabHost.addTab(spec, YibaoHomeActivity.tabFragmentClasses[i], data);
        }
        for (int id : activity.tabIds) {
            // Example: with tabIds [1, 3] and tab 0 current, only the dot of tab 2 is shown.
            if (activity.tabHost.getCurrentTab() != id - 1) {
                activity.tabRedDots[id - 1].setVisibility(View.VISIBLE);
            }
        }
    }
}
