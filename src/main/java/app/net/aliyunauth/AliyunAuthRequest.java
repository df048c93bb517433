/*
 * Fetches temporary STS credentials. The server's reply carries an encrypted "resp" string, which
 * is decrypted with the stored session secret and parsed as JSON into a StsCredentials object for
 * callbackSuccess. Server code 400001 maps to error code 2002, and every other failure maps to
 * 2001.
 */
package app.net.aliyunauth;

import android.content.Context;

import app.model.StsCredentials;
import app.request.HttpRequestTask;
import app.userconfig.UserConfig;
import app.util.CryptoUtil;

import org.json.JSONObject;

public class AliyunAuthRequest extends HttpRequestTask<StsCredentials> {

    public AliyunAuthRequest(Context context) {
        // The configured "user_security_port" value and the auth path are joined directly, with no
        // slash inserted between them.
        super(context, UserConfig.getInstance().getString("user_security_port") + "v40/auth/radio/aliyun");
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        StsCredentials sts = new StsCredentials();
        try {
            String sign = UserConfig.getInstance().getString("sessionSecret");
            JSONObject jsonObject = new JSONObject(response);
            String resp = jsonObject.optString("resp");
            resp = CryptoUtil.decrypt(resp, sign, CryptoUtil.AuthMode.KEYBASE64); //解密
            JSONObject object = new JSONObject(resp);
            // optString turns an absent field into an empty string, so a missing key does not fail
            // the parse.
            sts.setAccessKeyId(object.optString("AccessKeyId"));
            sts.setAccessKeySecret(object.optString("AccessKeySecret"));
            sts.setSecurityToken(object.optString("SecurityToken"));
            sts.setExpiration(object.optString("Expiration"));
            callbackSuccess(sysTime, message, sts);
        } catch (Exception e) {
            e.printStackTrace();
            // An exception from decryption or from either JSON parse lands here and is reported
            // with an empty message.
            callbackFailure(sysTime, "", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        // Only server code 400001 gets its own error code, 2002. Any other code, including null,
        // gets 2001.
        if ("400001".equals(code)) {
            callbackFailure(sysTime, message, 2002);
        } else {
            callbackFailure(sysTime, message, 2001);
        }
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }
}
