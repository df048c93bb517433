/*
 * Chains two requests: the login result, then a DoctorLoader request for the doctor. Any failure
 * or unexpected value hands control back through finishLoading. On full success it sets target to
 * 1, and it navigates at once only if the splash fade has already ended; otherwise
 * SplashAnimationListener navigates when the fade ends.
 */
package com.zenvator.humanities.ui.login;

import app.request.HttpRequestTask;

import com.zenvator.humanities.doctor.DoctorLoader;
import com.zenvator.humanities.model.Doctor;

/**
 * YibaoStartActivity's login with the saved credentials: home when the login answers "1" and the
 * doctor's status is "1", the login screen otherwise.
 */
class AutoLoginListener implements HttpRequestTask.ResultListener<String> {

    private YibaoStartActivity activity;

    AutoLoginListener(YibaoStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(String sysTime, String msg, int failureCode) {
        activity.showLongToast(msg);
        activity.finishLoading();
    }

    @Override
    public void onSuccess(String sysTime, String msg, String result) {
        if (!"1".equals(result)) {
            activity.finishLoading();
            return;
        }
        HttpRequestTask<Doctor> requestTask = new DoctorLoader(activity);
        requestTask.setResultListener(new HttpRequestTask.ResultListener<Doctor>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                activity.showLongToast(msg);
                activity.finishLoading();
            }

            @Override
            public void onSuccess(String sysTime, String msg, Doctor doctor) {
                if (!"1".equals(doctor.getStatus())) {
                    activity.finishLoading();
                    return;
                }
                // target and showDialog are shared with SplashAnimationListener, which sets
                // showDialog when the fade ends and navigates there if target is already 0 or
                // more. Navigation therefore happens once both events have occurred, triggered by
                // whichever comes second.
                activity.target = 1;
                if (activity.showDialog) {
                    activity.loadingDialog.dismiss();
                    activity.navigateTarget();
                }
            }
        });
        requestTask.executeWithDialog(false);
    }
}
