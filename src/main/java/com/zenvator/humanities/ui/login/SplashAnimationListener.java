/*
 * Runs when the splash fade ends and marks the fade as finished through showDialog, which the
 * login and version listeners read before touching the dialog or navigating.
 */
package com.zenvator.humanities.ui.login;

import android.view.animation.Animation;

import app.util.ListUtils;

/**
 * End of YibaoStartActivity's fade: go on if the next screen is decided, otherwise show the
 * loading dialog while online.
 */
class SplashAnimationListener implements Animation.AnimationListener {

    private YibaoStartActivity activity;

    SplashAnimationListener(YibaoStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.showDialog = true;
        // A target of 0 or more means auto-login has already chosen the screen, for example the 1
        // set by AutoLoginListener.
        if (activity.target >= 0) {
            activity.navigateTarget();
        } else if (activity.loadingDialog != null && ListUtils.isNetworkAvailable(activity)
                && !activity.loadingDialog.isShowing()) {
            activity.loadingDialog.show();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
