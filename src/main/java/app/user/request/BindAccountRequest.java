/*
 * Binds a phone number to the cached user account. bindAccount fills the request parameters and
 * must run before the task executes. onSuccess then caches the bound phone and the transformed
 * password before notifying the caller.
 */
package app.user.request;

import android.content.Context;

import app.crypto.Md5Utils;
import app.request.HttpRequestTask;
import app.util.CryptoUtil;

/**
 * 账号绑定请求
 */

public class BindAccountRequest extends HttpRequestTask<Void> {

    private String phone;
    private String encodedPassword;

    public BindAccountRequest(Context context) {
        super(context, "user_security_port", "v39/m/user/bind");
        setEncryptType(CryptoUtil.AuthMode.PASSWORD);
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    public void bindAccount(String password, String validCode, String type, String phone) {
        // The password is run once through Md5Utils.md5HexOfString. That result is sent as npw,
        // seeds the request timestamp and is what onSuccess caches, so LoginRequest later sends
        // the cached value unchanged.
        encodedPassword = Md5Utils.md5HexOfString(password);
        this.phone = phone;
        setTimestamp(HttpRequestTask.generateRequestId(encodedPassword));
        putStringParam("uid", getCache().getString("userId"));
        putStringParam("npw", encodedPassword);
        putStringParam("validCode", validCode);
        putStringParam("type", type);
        putStringParam("phone", phone);
        putStringParam("extcode", "+86");
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        getCache().putString("bindMobile", phone);
        getCache().putString("password",encodedPassword);
        callbackSuccess(sysTime, message, null);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }
}
