/*
 * Asks the server to send a verification code of the given type to a usercode. requestCode must
 * run before execution. On success the server's message is replaced by a local confirmation
 * string.
 */
package app.user.request;

import android.content.Context;

import app.request.HttpRequestTask;
import app.util.CryptoUtil;

import com.zenvator.library.R;

/**
 * 验证码请求
 */
public class SendCodeRequest extends HttpRequestTask<Void> {

    public SendCodeRequest(Context context) {
        super(context, "user_port", "v36/m/mobile/code");
        setEncryptType(CryptoUtil.AuthMode.PASSWORD);
    }

    public void requestCode(String userCode, String type) {
        putStringParam("usercode", userCode);
        putStringParam("extcode", "+86");
        putStringParam("type", type);
        // No setTimestamp call precedes this, so loginTime is whatever getTimestamp already holds
        // in HttpRequestTask.
        putStringParam("loginTime", getTimestamp());
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        callbackSuccess(sysTime, getString(R.string.yb_valid_code_send_sucess_toast), null);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }
}
