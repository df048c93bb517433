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
        setTimestamp(HttpRequestTask.generateRequestId(encryptedPw));
        putStringParam("npw", encryptedPw);
        putStringParam("validCode", code);
        putStringParam("type", codeType);
        putStringParam("phone", phone);
        putStringParam("extcode", "+86");
        putStringParam("loginTime", getTimestamp());
    }

    @Override
    protected void onSuccess(String request, String response, String code, String message) {
        callbackSuccess(code, message, null);
    }

    @Override
    protected void onFailure(String request, String response, String code, String message) {
        callbackFailure(code, message, 2001);
    }
}
