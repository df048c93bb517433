/*
 * Login screen built on BaseLoginActivity, with the register button hidden. Its onLoginSuccess
 * override loads the doctor profile, then either opens HomeActivity or routes the user through
 * ConfirmInfoActivity. onActivityResult continues from there: it goes home after request 1 and
 * logs in again after request 2.
 */
package com.zenvator.humanities.ui.login;

import android.content.Intent;
import android.view.View;

import app.request.HttpRequestTask;
import com.zenvator.humanities.HomeActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.model.Doctor;
import com.zenvator.humanities.doctor.DoctorLoader;
import com.zenvator.ui.register.BaseLoginActivity;

/**
 * 登录界面
 */

public class LoginActivity extends BaseLoginActivity {

    @Override
    protected String getPrivacyPolicyUrl() {
        // Returns a fixed address for the privacy policy page.
        return "https://files.example/h5/yxrw/agreement.html";
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Hides the base screen's registerButton.
        registerButton.setVisibility(View.GONE);
    }

    /**
     * Fetches the doctor profile after a successful login. For loginType "1" it routes by status.
     * Status "1" goes home, "-1" is locked, and "0" or "3" have not passed. Any other status shows
     * a prompt, with "2" getting its own message, then opens ConfirmInfoActivity (request 1). Any
     * other loginType opens it with mobile binding (request 2).
     */
    @Override
    protected void onLoginSuccess(final String loginType) {
        // loginType is final so the anonymous listener can read it when the profile arrives.
        HttpRequestTask<Doctor> requestTask = new DoctorLoader(this);
        requestTask.setResultListener(new HttpRequestTask.ResultListener<Doctor>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                // A failed profile load only shows the message; the user stays on this screen.
                showLongToast(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, Doctor result) {
                if ("1".equals(loginType)) {
                    String status = result.getStatus();
                    if ("1".equals(status)) {
                        gotoHome();
                    } else if ("-1".equals(status)) {
                        showShortToast(R.string.prompt_user_lock);
                    } else if ("0".equals(status) || "3".equals(status)) {
                        showShortToast(R.string.prompt_user_not_pass);
                    } else {
                        // For example, status "2" shows prompt_user_doc_not_pass, while "4" or a
                        // null status shows prompt_user_not_complete. Both then open the confirm
                        // screen.
                        showShortToast(getString("2".equals(status) ? R.string.prompt_user_doc_not_pass : R.string.prompt_user_not_complete));
                        Intent intent = new Intent(LoginActivity.this, ConfirmInfoActivity.class);
                        intent.putExtra("doctorBean", result);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this, ConfirmInfoActivity.class);
                    intent.putExtra("doctorBean", result);
                    // With need_bind_mobile, ConfirmInfoActivity opens MobilePasswordActivity
                    // after submitting, and it returns RESULT_OK only after the binding succeeds.
                    intent.putExtra("need_bind_mobile", true);
                    startActivityForResult(intent, 2);
                }
            }
        });

        requestTask.executeWithDialog(true);
    }

    private void gotoHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        Intent prevIntent = getIntent();
        // Extras from this screen's launching intent are passed on to HomeActivity, the same way
        // LauncherActivity does.
        if (prevIntent != null && prevIntent.getExtras() != null) {
            intent.putExtras(prevIntent.getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // After the info is completed, the user goes home without a new status check.
                gotoHome();
            } else if (requestCode == 2) {
                // The password saved in the session store is put back into the field before
                // calling login() again.
                pwdEdit.setText(getSessionStore().getString("password"));
                login();
            }
        }
    }
}
