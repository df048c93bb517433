/*
 * Passes the version check result on to YibaoStartActivity. A failed request is treated like a
 * result with no update, while an update result replaces the normal start with
 * UpdateApkAlertActivity.
 */
package com.zenvator.humanities.ui.login;

import android.content.Intent;

import app.model.VersionInfo;
import app.request.HttpRequestTask;

import com.zenvator.base.UpdateApkAlertActivity;

/**
 * YibaoStartActivity's version check: rc 1 or 2 opens the update screen (after rc 1 the start
 * goes on when the user comes back), anything else or a failure starts the initialisation.
 */
class SessionCheckListener implements HttpRequestTask.ResultListener<VersionInfo> {

    private YibaoStartActivity activity;

    SessionCheckListener(YibaoStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String sysTime, String msg, int failureCode) {
        activity.startInit();
    }

    @Override
    public void onSuccess(String sysTime, String msg, VersionInfo result) {
        int rc = result.getRc();
        // Set on every answer, so an rc other than 1 clears a value left by an earlier check.
        activity.needsInit = (rc == 1);
        if (rc == 1 || rc == 2) {
            // The loading dialog is dismissed only when showDialog is true, meaning the splash
            // fade has already ended.
            if (activity.showDialog) {
                activity.loadingDialog.dismiss();
            }
            Intent intent = new Intent(activity, UpdateApkAlertActivity.class);
            intent.putExtra("versionBean", result);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            activity.startInit();
        }
    }
}
