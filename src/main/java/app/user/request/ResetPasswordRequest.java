/*
 * Resets the password of the account behind a phone number, proven by a verification code of a
 * given type. resetPassword fills the parameters and must run before execution. Both outcomes only
 * forward to the caller.
 */
package app.user.request;

import android.content.Context;

import app.crypto.Md5Utils;
import app.request.HttpRequestTask;
import app.util.CryptoUtil;

/**
 * 密码重置请求
 */
public class ResetPasswordRequest extends HttpRequestTask<Void> {

    public ResetPasswordRequest(Context context) {
        super(context, "user_security_port", "v36/m/user/password/reset");
        setEncryptType(CryptoUtil.AuthMode.PASSWORD);
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    public void resetPassword(String password, String code, String codeType, String phone) {
        String encryptedPw = Md5Utils.md5HexOfString(password);
        // As in registration, the transformed password seeds the timestamp, and setting it first
        // makes loginTime carry that value.
        setTimestamp(HttpRequestTask.generateRequestId(encryptedPw));
        putStringParam("npw", encryptedPw);
        putStringParam("validCode", code);
        putStringParam("type", codeType);
        putStringParam("phone", phone);
        putStringParam("extcode", "+86");
        putStringParam("loginTime", getTimestamp());
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        callbackSuccess(sysTime, message, null);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }
}
