/*
 * Registers a new account from a usercode, password and verification code. It then logs the
 * account in by passing the resp field of the response to the cache's loginWithAuthData. register
 * must run before the task executes, and a progress dialog that cannot be dismissed is shown
 * meanwhile.
 */
package app.user.request;

import android.app.Dialog;
import android.content.Context;

import app.crypto.Md5Utils;
import app.request.HttpRequestTask;
import app.util.CryptoUtil;
import app.util.JsonUtils;
import app.util.Logger;

import org.json.JSONObject;

public class RegisterRequest extends HttpRequestTask<Void> {

    private String encryptedPassword, userCode;

    public RegisterRequest(Context context) {
        super(context, "user_port", "v36/m/reg/mobile");
        setEncryptType(CryptoUtil.AuthMode.PASSWORD);
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    public void register(String userCode, String password, String validCode) {
        this.userCode = userCode;
        // The password goes through Md5Utils.md5HexOfString. That value is sent as credentials and
        // also seeds the timestamp that loginTime and loginWithAuthData then share.
        this.encryptedPassword = Md5Utils.md5HexOfString(password);
        setTimestamp(HttpRequestTask.generateRequestId(encryptedPassword));
        putStringParam("usercode", userCode);
        putStringParam("extcode", "+86");
        putStringParam("credentials", encryptedPassword);
        putStringParam("loginTime", getTimestamp());
        putStringParam("validCode", validCode);
    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = HttpRequestTask.createProgressDialog(getContext());
        // Neither the back key nor a touch outside can dismiss the dialog while the request runs.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        getCache().putString("userCode", userCode);
        try {
            JSONObject json = new JSONObject(response);
            getCache().loginWithAuthData(JsonUtils.optString(json, "resp"), getTimestamp());
            callbackSuccess(sysTime, message, null);
        } catch (Exception e) {
            Logger.logException(e);
            // Any exception while reading the response is reported as failure 2001 with an empty
            // message, even though userCode was already cached above.
            callbackFailure(sysTime, "", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }
}
