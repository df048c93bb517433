/*
 * Hides the dot of whichever tab is current when the change is reported and ignores the tabId
 * string; tabRedDots must already be filled.
 */
package com.zenvator.humanities;

import android.view.View;
import android.widget.TabHost;

/**
 * Switching to a tab of YibaoHomeActivity clears that tab's red dot.
 */
class HomeTabChangeListener implements TabHost.OnTabChangeListener {

    private YibaoHomeActivity activity;

    HomeTabChangeListener(YibaoHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Indexes by getCurrentTab, so the dot array must have a slot for every tab.
        activity.tabRedDots[activity.tabHost.getCurrentTab()].setVisibility(View.GONE);
    }
}
