/*
 * Maps three push actions to fixed tab indexes: article to 0, course to 1, message to 2. It reads
 * the current tab once per broadcast. The receiver indexes tabRedDots directly, so it needs the
 * tabs built and the dot views recorded before any push arrives.
 */
package com.zenvator.humanities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.util.BroadcastActions;

import com.zenvator.humanities.ui.article.ArticleTabFragment;

/**
 * YibaoHomeActivity's push receiver: a push shows the red dot of its tab unless that tab is
 * current. Article pushes count only for subjects the article tab shows.
 */
class HomePushReceiver extends BroadcastReceiver {

    private YibaoHomeActivity activity;

    HomePushReceiver(YibaoHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int current = activity.tabHost.getCurrentTab();
        // Actions other than these three are ignored.
        if (BroadcastActions.pushArticleAction.equals(action)) {
            // If the article fragment has not been created yet, the lookup returns null and no dot
            // is shown.
            if (current != 0) {
                ArticleTabFragment fragment = (ArticleTabFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(activity.getString(YibaoHomeActivity.tabTitleResIds[0]));
                // getStringExtra gives null when the intent carries no subjectId, and
                // containsSubject receives that null as it is.
                if (fragment != null && fragment.containsSubject(intent.getStringExtra("subjectId"))) {
                    activity.tabRedDots[0].setVisibility(View.VISIBLE);
                }
            }
        } else if (BroadcastActions.pushCourseAction.equals(action)) {
            if (current != 1) {
                activity.tabRedDots[1].setVisibility(View.VISIBLE);
            }
        } else if (BroadcastActions.pushMsgAction.equals(action)) {
            if (current != 2) {
                activity.tabRedDots[2].setVisibility(View.VISIBLE);
            }
        }
    }
}
