/*
 * Asks the server for version information and copies rc, url, versionDesc, versionIn and
 * versionOut from the JSON reply into a VersionInfo. Success reports the localized new-version
 * text instead of the server's message. A parse error and every server failure both report code
 * 2001.
 */
package app.net.version;

import android.content.Context;

import app.model.VersionInfo;
import app.request.HttpRequestTask;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.library.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckRequest extends HttpRequestTask<VersionInfo> {

    public VersionCheckRequest(Context context) {
        super(context, "ip_port", "yxrw/openapi/v1/", "version/check");
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        VersionInfo data = new VersionInfo();
        try {
            JSONObject jsonObject = new JSONObject(response);
            data.setRc(JsonUtils.optInt(jsonObject, "rc"));
            data.setUrl(JsonUtils.optString(jsonObject, "url"));
            data.setVersionDesc(JsonUtils.optString(jsonObject, "versionDesc"));
            data.setVersionIn(JsonUtils.optString(jsonObject, "versionIn"));
            data.setVersionOut(JsonUtils.optString(jsonObject, "versionOut"));
            callbackSuccess(sysTime, getString(R.string.yb_version_new_toast), data);
        } catch (JSONException e) {
            // Only JSONException is caught, and the parse failure is reported with an empty
            // message.
            Logger.logException(e);
            callbackFailure(sysTime, "", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }
}
