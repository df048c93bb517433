/*
 * Re-sendable copy of a request that failed with expired authorization: it takes the original's
 * URL, raw parameters, timestamp and encryption mode, and forwards each result to the original's
 * onSuccess and onFailure, so the original's subclass handles the reply as if it had sent the
 * request itself.
 */
package app.request;

import app.util.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCopy extends HttpRequestTask {
    private HttpRequestTask target;

    public RequestCopy(HttpRequestTask target) {
        super(target.getContext(), target.getUrl());
        this.target = target;
        setParams(target.getParamsString());
        setTimestamp(target.getTimestamp());
        setEncryptType(target.getEncryptType());
        // For plain requests the fields are rebuilt from the original's parameter string, each
        // value added back as its string form.
        if (!target.isEncrypted()) {
            // a plain request sends its parameters as fields, so they are copied one by one
            try {
                JSONObject fields = new JSONObject(target.getParamsString());
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    putStringParam(key, fields.get(key).toString());
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Delegates so that buildParams and parseResponse take the same branches as they did for the
     * original.
     */
    @Override
    protected boolean isEncrypted() {
        return target.isEncrypted();
    }

    @Override
    protected boolean isPlain() {
        return target.isPlain();
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        target.onFailure(code, response, sysTime, message);
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        target.onSuccess(code, response, sysTime, message);
    }
}
