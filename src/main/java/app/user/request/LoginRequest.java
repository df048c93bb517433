/*
 * Logs a user in with a usercode and password that are sent unchanged as credentials. The
 * constructor prepares the pair already in the cache, and login repeats the same setup for a given
 * pair. On success the pair is cached, the resp field of the response goes to the cache's
 * loginWithAuthData, and the caller receives a result string. Every failure, including an
 * unreadable response, ends in callbackFailure, which also clears the cached user data.
 */
package app.user.request;

import android.app.Dialog;
import android.content.Context;

import app.request.HttpRequestTask;
import app.util.CryptoUtil;
import app.util.JsonUtils;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends HttpRequestTask<String> {

    private String password;
    private String userCode;

    public LoginRequest(Context context) {
        super(context);
        setEncryptType(CryptoUtil.AuthMode.PASSWORD);
        this.userCode = getCache().getString("userCode");
        this.password = getCache().getString("password");
        // The usercode length picks the endpoint: exactly 11 characters selects v36/m/login, and
        // any other length selects v39/c/login.
        setUrlWithParams("user_port", "", this.userCode.length() == 11 ? "v36/m/login" : "v39/c/login");
        // The timestamp must be set before loginTime is added, because the same value is both sent
        // and later handed to loginWithAuthData.
        setTimestamp(HttpRequestTask.generateRequestId(password));
        putStringParam("usercode", userCode);
        putStringParam("extcode", "+86");
        putStringParam("credentials", password);
        putStringParam("loginTime", getTimestamp());
    }

    @Override
    public void callbackFailure(String sysTime, String msg, int failureCode) {
        super.callbackFailure(sysTime, msg, failureCode);
        // Clearing runs after the caller is notified. It happens both for the onFailure path and
        // for the JSON error in onSuccess, which runs after userCode and password were already
        // cached.
        getCache().clearUserData();
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    public void login(String userCode, String password) {
        this.userCode = userCode;
        this.password = password;
        setUrlWithParams("user_port", "", this.userCode.length() == 11 ? "v36/m/login" : "v39/c/login");
        setTimestamp(HttpRequestTask.generateRequestId(password));
        putStringParam("usercode", userCode);
        putStringParam("extcode", "+86");
        putStringParam("credentials", password);
        putStringParam("loginTime", getTimestamp());
    }

    @Override
    protected Dialog createDialog() {
        return HttpRequestTask.createLoginDialog(getContext());
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        getCache().putString("userCode", userCode);
        getCache().putString("password", password);

        try {
            JSONObject resultObj = new JSONObject(response);
            String bindMobile = getCache().loginWithAuthData(JsonUtils.optString(resultObj, "resp"), getTimestamp());
            // An 11-character usercode always reports "1". Any other usercode gets whatever
            // loginWithAuthData returned.
            callbackSuccess(sysTime, message, userCode.length() == 11 ? "1" : bindMobile);
        } catch (JSONException e) {
            Logger.logException(e);
            callbackFailure(sysTime, "", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }
}
