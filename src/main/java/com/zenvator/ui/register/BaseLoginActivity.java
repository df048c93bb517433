/*
 * Login screen that checks the entered account and password, hashes the password and sends a
 * LoginRequest, handing the server result to onLoginSuccess. The BaseActivity hooks set it up:
 * initViews binds widgets and, until the user dismisses it once, shows a privacy-policy dialog;
 * setListeners wires clicks and text watchers; initData fills in the last account from the session
 * store, using a field bound in initViews. Forgot-password and register both open
 * ValidCodeActivity, and registration is started for a result so that a successful registration
 * reruns initData.
 */
package com.zenvator.ui.register;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.crypto.Md5Utils;
import app.dialog.CommonDialog;
import app.request.HttpRequestTask;
import app.user.request.LoginRequest;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.DebugActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.library.R;
import com.zenvator.widget.SimpleTextWatcher;

public class BaseLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText userCodeEdit;
    /**
     * Public, unlike the other fields, so code outside this class can reach the password box.
     */
    public EditText pwdEdit;
    private TextView forgotPwdText;
    private Button loginButton;
    protected Button registerButton;
    private View debugView;

    /**
     * Filled in login() and read by doLogin(), so doLogin only ever runs after login's checks.
     */
    private String userCode;
    private String password;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        // Depends on initViews having already bound userCodeEdit.
        userCodeEdit.setText(getSessionStore().getString("userCode"));
    }

    @Override
    protected void initViews() {
        // The light status-bar mode needs API 23, so older devices keep the default bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(android.R.color.transparent);
            setStatusBarLightMode(true);
        }
        userCodeEdit = findViewById(R.id.et_user_code);
        pwdEdit = findViewById(R.id.et_pwd);
        forgotPwdText = findViewById(R.id.tv_forgot_pwd);
        loginButton = findViewById(R.id.btn_login);
        registerButton = findViewById(R.id.btn_register);
        debugView = findViewById(R.id.iv_debug);
        // The flag is stored only on the negative button, so the dialog comes back on every launch
        // until that button is pressed.
        if(!getSessionStore().getBoolean("hasShowPrivacyPolicy")){
            CommonDialog.show(this, getString(R.string.yb_user_privacy_policy), getString(R.string.yb_privacy_policy_content)
                    , getString(R.string.yb_agree_and_continue), getString(R.string.yb_privacy_protocols), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button opens the policy page without dismissing the dialog or
                    // setting the flag.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Intent intent = new Intent(BaseLoginActivity.this, LoadUrlActivity.class);
                        intent.putExtra("title", getString(R.string.yb_privacy_policy));
                        intent.putExtra("url", getPrivacyPolicyUrl());
                        startActivity(intent);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        getSessionStore().putBoolean("hasShowPrivacyPolicy", true);
                        dialog.dismiss();
                    }

                }
            });
        }
    }

    @Override
    protected void setListeners() {
        userCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the account clears the password box, so a password typed for one
                // account is never sent for another.
                pwdEdit.setText("");
            }
        });
        forgotPwdText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        debugView.setOnClickListener(this);
        //去除密码框中的空格
        TextWatcher stringWatch = new SimpleTextWatcher() {

            // The watcher remembers the range just inserted; afterTextChanged deletes that whole
            // insertion if it holds a space, so pasting "ab c" rejects all four characters, not
            // only the space.
            private String text;
            private int start;
            private int count;

            @Override
            public void afterTextChanged(Editable s) {
                // text was set by onTextChanged, which TextWatcher calls before afterTextChanged
                // for the same edit.
                if (text.contains(" ")) {
                    // The deletion fires the watcher again with count 0 and empty text, which
                    // holds no space, so it stops there.
                    s.delete(start, start + count);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                text = s.subSequence(start, start + count).toString();
            }
        };
        pwdEdit.addTextChangedListener(stringWatch);
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    public void login() {
        userCode = userCodeEdit.getText().toString();
        password = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(userCode)) {
            showShortToast(R.string.yb_login_user_code_empty_toast);
            return;
        }
        // Only 9 or 11 character accounts pass; for example a 10 character entry shows the error
        // toast.
        if (userCode.length() != 11 && userCode.length() != 9) {
            showShortToast(R.string.yb_login_user_code_err_toast);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showShortToast(R.string.yb_pwd_empty_toast);
            return;
        }
        // Reached only with a non-empty 9 or 11 character account and a non-empty password.
        doLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // Request code 0 is the registration launch from onClick, so a successful registration
            // refills the account from the session store.
            if (requestCode == 0) {
                initData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == forgotPwdText) {
            Intent intent = new Intent(BaseLoginActivity.this, ValidCodeActivity.class);
            intent.putExtra("type", "FORGETPW");
            // The current account text goes along so the reset screen can prefill it.
            intent.putExtra("user_code", userCodeEdit.getText().toString());
            startActivity(intent);
        } else if (v == loginButton) {
            login();
        } else if (v == registerButton) {
            Intent intent = new Intent(BaseLoginActivity.this, ValidCodeActivity.class);
            intent.putExtra("type", "REG");
            startActivityForResult(intent, 0);
        } else if (v == debugView) {
            startActivity(new Intent(BaseLoginActivity.this, DebugActivity.class));
        }
    }

    /**
     * A 32-character password equal to the stored "password" entry is sent unchanged; any other
     * value is MD5-hashed first, e.g. a typed 8-character password is hashed, a 32-character
     * string matching the stored value is not hashed again.
     */
    private void doLogin(){
        //密码进行md5处理，长度为32且与已存密码相同的视为已处理
        if(!TextUtils.isEmpty(password) && (password.length() != 32 || !password.equals(getSessionStore().getString("password")))){
            password = Md5Utils.md5HexOfString(password);
        }
        // Parameters and the result listener are both set before executeWithDialog(true).
        LoginRequest request = new LoginRequest(this);
        request.login(userCode, password);
        request.setResultListener(new HttpRequestTask.ResultListener<String>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                // On failure only the server message is shown, leaving the screen ready for
                // another attempt.
                showLongToast(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, String result) {
                onLoginSuccess(result);
            }
        });
        request.executeWithDialog(true);
    }

    /**
     * Receives the login result string; it does nothing here, so acting on a successful login
     * needs an override.
     */
    protected void onLoginSuccess(String resultData){

    }

    /**
     * Supplies the url extra for the policy page opened from the privacy dialog.
     */
    protected String getPrivacyPolicyUrl(){
        return "";
    }
}
