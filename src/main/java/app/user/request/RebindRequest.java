/*
 * Replaces the account's bound phone number. rebind must be called before the task executes, to
 * fill in the cached uid, the verification code and its type, and the new number, which is sent
 * under the usercode key. Unlike binding, nothing is written to the cache on success.
 */
package app.user.request;

import android.content.Context;

import app.request.HttpRequestTask;
import app.util.CryptoUtil;

/**
 * 已绑定手机号更换
 */

public class RebindRequest extends HttpRequestTask<Void> {

    public RebindRequest(Context context) {
        super(context, "user_port", "v39/m/user/rebind");
        setEncryptType(CryptoUtil.AuthMode.PASSWORD);
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    public void rebind(String validCode, String type, String mobile) {
        putStringParam("uid", getCache().getString("userId"));
        putStringParam("validCode", validCode);
        putStringParam("type", type);
        putStringParam("extcode", "+86");
        putStringParam("usercode", mobile);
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
