/*
 * Drives one phone-number form through five flows chosen by the intent's "type" extra:
 * registration, password change, forgotten password, binding a mobile and changing the mobile.
 * isLoginRequired reads that extra, and initData adapts the title and fields to it and registers
 * an SMS receiver. onClick either requests a verification code, whose success starts
 * countdownHandler, or validates the form and sends the request that matches the flow. SmsReceiver
 * copies a code from a matching incoming text into the code field, and onDestroy unregisters it
 * and drops pending countdown messages. Successful submissions show the server message and finish,
 * three of the flows with RESULT_OK.
 */
package com.zenvator.humanities.ui.login;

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
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.request.HttpRequestTask.ResultListener;
import app.user.request.BindAccountRequest;
import app.user.request.RebindRequest;
import app.user.request.RegisterRequest;
import app.user.request.ResetPasswordRequest;
import app.user.request.SendCodeRequest;
import app.base.util.ValidationUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobilePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etMobile;
    private EditText etPassword;
    private EditText etConfirmPassword;

    private EditText etCode;
    private TextView tvGetCode;
    private TextView tvNext;
    private BroadcastReceiver smsReceiver;

    /**
     * Flow key from the intent extra "type". One of "reg", "change_pw", "forget_pw", "bind_mobile"
     * or "change_mobile" picks the title, the visible fields, the code purpose and the submit
     * request; any other value matches no branch in initData or in the submit switch.
     */
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_password;
    }

    @Override
    protected boolean isLoginRequired() {
        // The flow is read here rather than in initData. initData and onClick switch on type, so
        // they rely on this method having run first. Only the password-change flow demands a
        // signed-in user.
        type = getIntent().getStringExtra("type");
        return type.equals("change_pw");
    }

    @Override
    protected void initData() {
        // change_pw and forget_pw prefill the mobile from the session's "bindMobile" and lock the
        // field. change_mobile hides both password fields, which is why its submit path skips
        // hasInvalidInput.
        switch (type) {
            case "reg":
                setTitleResWithBack(R.string.user_register, true);
                etPassword.setHint(R.string.user_password_hint);
                break;
            case "change_pw":
                setTitleResWithBack(R.string.user_reset_password, true);
                etMobile.setText(getSessionStore().getString("bindMobile"));
                etMobile.setEnabled(false);
                break;
            case "forget_pw":
                setTitleResWithBack(R.string.user_reset_password_hint, true);
                etMobile.setText(getSessionStore().getString("bindMobile"));
                etMobile.setEnabled(false);
                break;
            case "bind_mobile":
                setTitleResWithBack(R.string.user_bind_mobile, true);
                break;
            case "change_mobile":
                setTitleResWithBack(R.string.user_change_mobile, true);
                etPassword.setVisibility(View.GONE);
                etConfirmPassword.setVisibility(View.GONE);
                break;
        }

        // The receiver stays registered for the whole activity and is removed in onDestroy. It
        // catches SMS_RECEIVED broadcasts so the code field can be filled without typing.
        smsReceiver = new SmsReceiver();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void setListeners() {
        tvGetCode.setOnClickListener(this);
        tvNext.setOnClickListener(this);

        // Removes any spaces typed into the password fields
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {

            // State carried from onTextChanged to afterTextChanged: the offset and length of the
            // text just inserted, and that inserted text itself.
            int start;
            int count;

            String text;

            @Override
            public void afterTextChanged(Editable editable) {
                // Deletes the whole inserted chunk, not only its spaces. For example, pasting "ab
                // c" at offset 2 gives start 2 and count 4, so characters 2 to 6 are all removed.
                if (text.contains(" ")) {
                    editable.delete(start, start + count);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                this.start = start;
                this.count = count;
                // Only newly inserted characters are captured. A pure deletion gives count 0 and
                // an empty string, so afterTextChanged then removes nothing.
                text = charSequence.subSequence(start, start + count).toString();
            }

        };
        // One instance serves both fields, so its start, count and text always hold whichever
        // field was edited last.
        etPassword.addTextChangedListener(textWatcher);
        etConfirmPassword.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initViews() {
        // The title bar's action view is reused as the Next button that submits the form.
        tvNext = findViewById(R.id.title_action);
        tvNext.setVisibility(View.VISIBLE);
        tvNext.setText(R.string.btn_next);

        etMobile = findViewById(R.id.mobile);
        etPassword = findViewById(R.id.password);
        etConfirmPassword = findViewById(R.id.confirm_password);

        etCode = findViewById(R.id.code);
        tvGetCode = findViewById(R.id.getCode);
    }

    @Override
    public void onClick(View view) {

        // Validates only the mobile number, then asks the server to send a code whose purpose
        // string depends on the flow.
        if (view == tvGetCode) {
            final String mobile = etMobile.getText().toString();
            if (TextUtils.isEmpty(mobile)) {
                showShortToast(R.string.mobile_enter);
                return;
            }
            if (!ValidationUtils.isMobile(mobile)) {
                showShortToast(R.string.mobile_check);
                return;
            }

            // The button stays disabled while the request runs. Failure re-enables it; success
            // hands it to countdownHandler, which keeps it disabled for 60 seconds.
            tvGetCode.setEnabled(false);
            SendCodeRequest request = new SendCodeRequest(this);
            // bind_mobile and change_mobile share the "CHECK" purpose, and their submit requests
            // pass the same string again.
            if (type.equals("bind_mobile") || type.equals("change_mobile")) {
                request.requestCode(mobile, "CHECK");
            } else if (type.equals("change_pw")) {
                request.requestCode(mobile, "RESETPW");
            } else if (type.equals("forget_pw")) {
                request.requestCode(mobile, "FORGETPW");
            } else if (type.equals("reg")) {
                request.requestCode(mobile, "REG");
            }
            request.setResultListener(new ResultListener<Void>() {
                @Override
                public void onSuccess(String sysTime, String msg, Void result) {
                    showShortToast(msg);
                    // Message 0 starts the countdown at 60 seconds.
                    countdownHandler.sendEmptyMessage(0);
                }

                @Override
                public void onFailure(String sysTime, String msg, int failureCode) {
                    tvGetCode.setEnabled(true);
                    showShortToast(msg);
                }
            });
            request.executeWithDialog(true);

        } else if (view == tvNext) {

            // A mobile change needs only the number and the code, because initData hides its
            // password fields.
            if (type.equals("change_mobile")) {

                final String mobile = etMobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    showShortToast(R.string.mobile_enter);
                    return;
                }
                if (!ValidationUtils.isMobile(mobile)) {
                    showShortToast(R.string.mobile_check);
                    return;
                }

                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showShortToast(R.string.code_enter);
                    return;
                }

                RebindRequest request = new RebindRequest(this);
                request.rebind(code, "CHECK", mobile);
                request.setResultListener(new ResultListener<Void>() {
                    @Override
                    public void onSuccess(String sysTime, String msg, Void result) {
                        showShortToast(msg);
                        // The new number is saved as "bindMobile", the key that the password flows
                        // prefill from.
                        getSessionStore().putString("bindMobile", mobile);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(String sysTime, String msg, int failureCode) {
                        showShortToast(msg);
                    }
                });
                request.executeWithDialog(true);

            } else {

                // Every other flow needs the number, the code and a confirmed password.
                // hasInvalidInput shows the first problem it finds as a toast.
                if (hasInvalidInput())
                    return;

                final String mobile = etMobile.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                String password = etPassword.getText().toString().trim();

                switch (type) {
                    case "reg":
                        RegisterRequest request = new RegisterRequest(this);
                        request.register(mobile, password, code);
                        request.setResultListener(new ResultListener<Void>() {
                            @Override
                            public void onSuccess(String sysTime, String msg, Void result) {
                                showShortToast(msg);
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailure(String sysTime, String msg, int failureCode) {
                                showShortToast(msg);
                            }
                        });
                        request.executeWithDialog(true);
                        break;

                    case "bind_mobile":
                        BindAccountRequest bindAccountRequest = new BindAccountRequest(this);
                        bindAccountRequest.bindAccount(password, code, "CHECK", mobile);
                        bindAccountRequest.setResultListener(new ResultListener<Void>() {
                            @Override
                            public void onSuccess(String sysTime, String msg, Void result) {
                                showShortToast(msg);
                                getSessionStore().putString("password", etPassword.getText().toString());
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onFailure(String sysTime, String msg, int failureCode) {
                                showShortToast(msg);
                            }
                        });
                        bindAccountRequest.executeWithDialog(true);
                        break;

                    case "forget_pw":
                        ResetPasswordRequest forgetRequest = new ResetPasswordRequest(this);
                        // forget_pw and change_pw use the same request class and differ only in
                        // the purpose string, which matches the one sent when the code was
                        // requested.
                        forgetRequest.resetPassword(password, code, "FORGETPW", mobile);
                        forgetRequest.setResultListener(new ResultListener<Void>() {
                            @Override
                            public void onSuccess(String sysTime, String msg, Void result) {
                                showShortToast(msg);
                                finish();
                            }

                            @Override
                            public void onFailure(String sysTime, String msg, int failureCode) {
                                showShortToast(msg);
                            }
                        });
                        forgetRequest.executeWithDialog(true);
                        break;

                    case "change_pw":
                        ResetPasswordRequest changeRequest = new ResetPasswordRequest(this);
                        changeRequest.resetPassword(password, code, "RESETPW", mobile);
                        changeRequest.setResultListener(new ResultListener<Void>() {
                            @Override
                            public void onSuccess(String sysTime, String msg, Void result) {
                                showShortToast(msg);
                                finish();
                            }

                            @Override
                            public void onFailure(String sysTime, String msg, int failureCode) {
                                showShortToast(msg);
                            }
                        });
                        changeRequest.executeWithDialog(true);
                        break;
                }

            }
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, returning true after
     * showing its toast. For example, a 5-character password fails the length check before the
     * confirm field is read. Every value is trimmed, so a password made only of spaces counts as
     * empty.
     */
    private boolean hasInvalidInput() {
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showShortToast(R.string.mobile_enter);
            return true;
        }
        if (!ValidationUtils.isMobile(mobile)) {
            showShortToast(R.string.mobile_check);
            return true;
        }

        String code = etCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showShortToast(R.string.code_enter);
            return true;
        }

        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showShortToast(R.string.user_password_enter);
            return true;
        }
        if (password.length() < 6) {
            showShortToast(R.string.user_password_more);
            return true;
        }

        String confirmPassword = etConfirmPassword.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPassword)) {
            showShortToast(R.string.user_password_confirm_enter);
            return true;
        }
        if (!password.equals(confirmPassword)) {
            showShortToast(R.string.user_password_is_different);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // smsReceiver is only set in initData, so the null check covers an activity destroyed
        // before initData registered it.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        // Drops queued tick messages so the countdown stops touching tvGetCode once the activity
        // is gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    // Counts down the resend button once a code has been sent
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        // Remaining seconds. The value persists between messages, so each delayed tick decrements
        // what the previous one left.
        private int seconds;

        @Override
        public boolean handleMessage(Message message) {
            // what 0 restarts the count at 60, 1 counts down by one, and 2 stops it at once.
            switch (message.what) {
                case 0:
                    seconds = 60;
                    break;
                case 1:
                    seconds--;
                    break;
                case 2:
                    seconds = 0;
                    break;
            }
            // While time remains, the button shows the seconds followed by the btn_code_sent text
            // and reposts a tick one second later. After message 0 the label reads 60, then 59, 58
            // and so on; the tick that reaches 0 restores the btn_code_click text and re-enables
            // the button about 60 seconds after the code was sent.
            if (seconds > 0) {
                tvGetCode.setText(seconds + getString(R.string.btn_code_sent));
                tvGetCode.setEnabled(false);
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                tvGetCode.setText(R.string.btn_code_click);
                tvGetCode.setEnabled(true);
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    // Fills in the verification code from an incoming SMS
    private class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // Each element of "pdus" is one raw SMS segment. A long text arrives in
                    // several segments, and their bodies are joined in order below.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdus.length];
                    for (int i = 0; i < pdus.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    }
                    StringBuilder sb = new StringBuilder();
                    for (SmsMessage smsMessage : messages) {
                        sb.append(smsMessage.getDisplayMessageBody());
                    }
                    // The header check below needs at least five characters.
                    if (sb.length() < 5) {
                        return;
                    }
                    // Characters 1 to 4, skipping the first, must equal the sms_head string
                    // resource; other texts are ignored.
                    String smsHead = sb.substring(1, 5);
                    String expectedHead = getString(R.string.sms_head);
                    if (expectedHead.equals(smsHead)) {
                        // Keeps every digit in the whole body, the header included, in order, then
                        // takes the first six. For example, digits 12345678 become 123456.
                        Pattern p = Pattern.compile("[^0-9]");
                        Matcher m = p.matcher(sb.toString());
                        String code = m.replaceAll("").trim();
                        if (code.length() > 6) {
                            code = code.substring(0, 6);
                        }
                        etCode.setText(code);
                    }
                }
            }
        }

    }

}
