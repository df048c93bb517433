/*
 * One screen for registration, forgotten-password reset and logged-in password reset, chosen by
 * the "type" intent extra. isLoginRequired reads type, and initData then adapts title and fields
 * to it and registers an SMS receiver that fills the code box when an incoming message carries the
 * app's key; onDestroy unregisters it. The send button requests a code and, on success, starts
 * countdownHandler, which re-posts itself every second to keep the button disabled for 60 seconds.
 * The done button checks all fields and sends either a RegisterRequest or a ResetPasswordRequest.
 */
package com.zenvator.ui.register;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.request.HttpRequestTask;
import app.user.request.RegisterRequest;
import app.user.request.ResetPasswordRequest;
import app.user.request.SendCodeRequest;
import app.util.Logger;
import app.base.util.ValidationUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.BaseApplication;
import com.zenvator.library.R;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 此页面承载多个功能
 * 注册
 * 忘记密码
 * 重置密码
 */
public class ValidCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText userCodeEdit;
    private EditText pwdEdit;
    private EditText repeatPwdEdit;
    private EditText validCodeEdit;
    private TextView sendCodeButton;
    private TextView doneButton;
    private View clauseLayout;
    private CheckedImageView clauseCheckBox;
    private TextView clauseText;
    /**
     * Set in isLoginRequired; initData and the click handlers read it and need it non-null.
     */
    private String type;//注册REG 忘记密码FORGETPW 重置密码RESETPW
    private BroadcastReceiver smsReceiver;

    @Override
    protected void initViews() {
        // The done action is the title bar's right text view, not a button in the page body.
        doneButton = findViewById(R.id.tvRight);
        doneButton.setText(R.string.yb_done);
        doneButton.setVisibility(View.VISIBLE);
        userCodeEdit = findViewById(R.id.et_user_code);
        pwdEdit = findViewById(R.id.et_pwd);
        repeatPwdEdit = findViewById(R.id.et_repeat_pwd);
        validCodeEdit = findViewById(R.id.et_valid_code);
        sendCodeButton = findViewById(R.id.tv_valid_code);
        clauseLayout = findViewById(R.id.ll_clause);
        clauseCheckBox = findViewById(R.id.civ_clause);
        clauseText = findViewById(R.id.tv_clause);
        // The terms start ticked, so registration is blocked only if the user unticks them.
        clauseCheckBox.setChecked(true);
    }

    @Override
    protected void initData() {
        // An unrecognised type keeps the layout's default title and fields.
        switch (type) {
            case "REG":
                setTitleResWithBack(R.string.yb_register, true);
                pwdEdit.setHint(R.string.yb_pwd_hint);
                clauseLayout.setVisibility(View.VISIBLE);
                break;
            case "FORGETPW":
                setTitleResWithBack(R.string.yb_forget_pwt, true);
                // Prefills the account the login screen passed as "user_code".
                userCodeEdit.setText(getIntent().getStringExtra("user_code"));
                break;
            case "RESETPW":
                setTitleResWithBack(R.string.yb_reset_password, true);
                userCodeEdit.setText(getSessionStore().getString("userCode"));
                // A logged-in reset is locked to the session's account.
                userCodeEdit.setEnabled(false);
                break;
            default:
                break;
        }
        //开启短信监听接收功能
        smsReceiver = new SmsReceiver();
        // Listens for incoming SMS so the verification code can be filled in without typing.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected boolean isLoginRequired() {
        // RESETPW is the only type that requires a logged-in session; a missing "type" extra makes
        // this throw.
        type = getIntent().getStringExtra("type");
        if (type.equals("RESETPW")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_valid_code;
    }

    @Override
    protected void setListeners() {
        // Uses the views bound in initViews, so it needs initViews to have run.
        sendCodeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // 设置checkbox
        clauseCheckBox.setOnClickListener(this);
        clauseText.setOnClickListener(this);
        //去除密码框中的空格
        TextWatcher stringWatch = new SimpleTextWatcher() {

            // Same space-rejecting watcher as on the login screen; one instance serves both boxes
            // because each edit's onTextChanged runs right before its own afterTextChanged.
            private String text;
            private int start;
            private int count;

            @Override
            public void afterTextChanged(Editable s) {
                if (text.contains(" ")) {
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
        repeatPwdEdit.addTextChangedListener(stringWatch);
    }

    @Override
    public void onClick(View v) {
        if (v == sendCodeButton) {
            String userCode = userCodeEdit.getText().toString();
            if (TextUtils.isEmpty(userCode)) {
                showShortToast(R.string.yb_user_code_hint);
                return;
            }
            if (!ValidationUtils.isValidUserCode(userCode)) {
                showShortToast(R.string.yb_user_code_err_toast);
                return;
            }
            // Disabled before the request so repeated taps cannot send several codes; failure
            // re-enables it and success hands it over to the countdown.
            sendCodeButton.setEnabled(false);
            SendCodeRequest codeRequest = new SendCodeRequest(this);
            // The current type is sent along with the account.
            codeRequest.requestCode(userCode, type);
            codeRequest.setResultListener(new HttpRequestTask.ResultListener<Void>() {
                @Override
                public void onFailure(String sysTime, String msg, int failureCode) {
                    sendCodeButton.setEnabled(true);
                    showShortToast(msg);
                }

                @Override
                public void onSuccess(String sysTime, String msg, Void result) {
                    showShortToast(msg);
                    // Message 0 starts the 60 second countdown.
                    countdownHandler.sendEmptyMessage(0);
                }
            });
            codeRequest.executeWithDialog(true);
        } else if (v == doneButton) {
            String userCode = userCodeEdit.getText().toString();
            if (TextUtils.isEmpty(userCode)) {
                showShortToast(R.string.yb_user_code_hint);
                return;
            }
            if (!ValidationUtils.isValidUserCode(userCode)) {
                showShortToast(R.string.yb_user_code_err_toast);
                return;
            }
            String validCode = validCodeEdit.getText().toString();
            if (TextUtils.isEmpty(validCode)) {
                showShortToast(R.string.yb_valid_code_empty_toast);
                return;
            }
            // Passwords are trimmed, so leading or trailing spaces never count toward the
            // six-character minimum; e.g. "abc12" fails with length 5.
            String password = pwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                showShortToast(R.string.yb_pwd_empty_toast);
                return;
            }
            if (password.length() < 6) {
                showShortToast(R.string.yb_pwd_err_toast);
                return;
            }
            String repeatPassword = repeatPwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(repeatPassword)) {
                showShortToast(R.string.yb_pwd_repeat_empty_toast);
                return;
            }
            // Both values are compared after trimming, matching what is sent.
            if (!password.equals(repeatPassword)) {
                showShortToast(R.string.yb_pwd_repeat_err_toast);
                return;
            }
            // The terms check applies only to registration; FORGETPW and RESETPW both go through
            // ResetPasswordRequest.
            if (type.equals("REG")) {
                if (!clauseCheckBox.isChecked()) {
                    showShortToast(R.string.yb_serviceclause_unagree_toast);
                    return;
                }
                RegisterRequest registerRequest = new RegisterRequest(this);
                registerRequest.register(userCode, password, validCode);
                registerRequest.setResultListener(new HttpRequestTask.ResultListener<Void>() {
                    @Override
                    public void onFailure(String sysTime, String msg, int failureCode) {
                        showShortToast(msg);
                    }

                    @Override
                    public void onSuccess(String sysTime, String msg, Void result) {
                        showShortToast(msg);
                        // RESULT_OK answers the login screen's request code 0, making it reload
                        // the stored account.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                registerRequest.executeWithDialog(true);
            } else {
                ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(this);
                resetPasswordRequest.resetPassword(password, validCode, type, userCode);
                resetPasswordRequest.setResultListener(new HttpRequestTask.ResultListener<Void>() {
                    @Override
                    public void onFailure(String sysTime, String msg, int failureCode) {
                        showShortToast(msg);
                    }

                    @Override
                    public void onSuccess(String sysTime, String msg, Void result) {
                        showShortToast(msg);
                        // Only a logged-in reset restarts the app; a forgotten-password reset just
                        // finishes this screen.
                        if (type.equals("RESETPW")) {
                            // 重新启动app
                            BaseApplication.getInstance().restartApp();
                        }
                        finish();
                    }
                });
                resetPasswordRequest.executeWithDialog(true);
            }
        } else if (v == clauseCheckBox) {
            // The click handler flips the check state itself.
            clauseCheckBox.toggle();
        } else if (v == clauseText) {
            startActivity(new Intent(this, ServiceClauseActivity.class));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(smsReceiver != null){
            unregisterReceiver(smsReceiver);
        }
        // Drops pending countdown ticks so the handler stops updating the button after the screen
        // is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 接收短信的广播
     */
    private class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter already matches only this one.
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // A long SMS arrives as several PDUs; they are decoded in order and their
                    // bodies joined into one text.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] msg = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                    StringBuilder builder = new StringBuilder();
                    for (SmsMessage aMsg : msg) {
                        builder.append(aMsg.getDisplayMessageBody());
                    }
                    Logger.logInfo("SmsReceiver","===收到短信===");
                    //过短的短信不含标识
                    String keyStr = builder.length() >= 5 ? builder.substring(1,5) : null;
                    // Characters 1 to 4 of the joined text (substring(1,5)) must equal the
                    // yb_sms_key string; messages under 5 characters give null and never match.
                    if(getString(R.string.yb_sms_key).equals(keyStr)){
                        // Every non-digit is removed, so all digits in the message run together
                        // and only the first six are kept, e.g. "code 123456, valid 10 min" gives
                        // "12345610", cut to "123456".
                        Pattern p = Pattern.compile("[^0-9]");
                        Matcher m = p.matcher(builder.toString());
                        String codeStr = m.replaceAll("").trim();
                        if(codeStr.length()>6){
                            codeStr = codeStr.substring(0, 6);
                        }
                        Logger.logInfo("SmsReceiver","===已填入短信验证码===");
                        validCodeEdit.setText(codeStr);
                    }
                }
            }
        }
    }

    /**
     * 发送验证码按钮 倒计时
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {

        // Lives in the callback, so the count survives between messages; message 0 sets 60,
        // message 1 subtracts one and message 2 forces 0.
        private int countdown;

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    countdown = 60;
                    break;
                case 1:
                    countdown--;
                    break;
                case 2:
                    countdown = 0;
                    break;
                default:
                    break;
            }
            // Any count above zero shows the remaining seconds and keeps the button disabled; e.g.
            // after message 0 it shows 60, then 59, and so on.
            if (countdown > 0) {
                // 计时中
                sendCodeButton.setText(countdown + getString(R.string.yb_valid_code_left));
                sendCodeButton.setEnabled(false);

                // Each tick schedules the next one second later, until message 1 brings the count
                // to 0 and the else branch restores the label and re-enables the button.
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                sendCodeButton.setText(R.string.yb_valid_code);
                sendCodeButton.setEnabled(true);

            }
            // Returning false also lets the Handler's own handleMessage run, which is empty in a
            // plain Handler.
            return false;
        }
    });
}
