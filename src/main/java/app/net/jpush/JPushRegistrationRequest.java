/*
 * Sends the device's push registration id to the server, but only while an access token is cached.
 * On failure it sends the same id again in a fresh request that carries one fewer retry.
 */
package app.net.jpush;

import android.content.Context;
import android.text.TextUtils;

import app.request.HttpRequestTask;

public class JPushRegistrationRequest extends HttpRequestTask<String> {

    private int retryCount;

    private String registrationId;

    public JPushRegistrationRequest(Context context) {
        // Three retries allow up to four attempts: the original, then copies built with 2, 1 and
        // 0. A copy holding 0 drops its failure.
        this(context, 3);
    }

    private JPushRegistrationRequest(Context context, int retries) {
        super(context, "ip_port", "yxrw/openapi/v1/", "jpush/setRegistration");
        this.retryCount = retries;
    }

    public void setRegistrationId(String registrationId) {
        // Kept so that a retry copy can be given the same id.
        this.registrationId = registrationId;
        putStringParam("registration", registrationId);
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {

    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        if (retryCount > 0) {
            JPushRegistrationRequest request = new JPushRegistrationRequest(getContext(), --retryCount);
            request.setRegistrationId(registrationId);
            request.executeWithDialog(false);
        }
    }

    @Override
    public void execute() {
        // isEmpty treats a null token and an empty token alike, so neither sends the request.
        if (!TextUtils.isEmpty(getCache().getString("accessToken"))) {
            super.execute();
        }
    }
}
