/*
 * Uploads one local image file as a multipart POST and reports the outcome to an UploadCallback,
 * showing a loading dialog while the call runs. The request is sent asynchronously through an
 * OkHttp client built for this call. The result comes back on the main thread through
 * HttpCallback, where the dialog is dismissed and the HTTP status and JSON envelope choose between
 * onSuccess and onFailure. The listener is read at once when the file is missing and otherwise
 * only when the result arrives, so it is best set before upload.
 */
package app.net.upload;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.widget.Toast;

import app.userconfig.UserConfig;
import app.util.JsonUtils;
import app.util.ListUtils;
import app.util.Logger;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import com.zenvator.library.R;
import com.zenvator.widget.LoadingDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadRequest {

    private Context context;

    private String requestPath;

    private String filePath;

    private UploadCallback listener;

    private LoadingDialog progressDialog;

    public ImageUploadRequest(Context context, String requestPath, String filePath) {
        this.context = context;
        this.requestPath = requestPath;
        this.filePath = filePath;
        // Back presses and outside taps can't close the dialog; only the result callbacks dismiss
        // it.
        progressDialog = new LoadingDialog(context, context.getString(R.string.yb_image_uploading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void upload() {
        // With no network only a toast is shown. The listener is not called and no dialog appears.
        if (!ListUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.yb_net_connect_failure_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        UserConfig config = UserConfig.getInstance();
        // For example, requestPath "img/up" with separator "s" gives ip_port +
        // "yxrw/openapi/v1/img/up?sep=s". The token is then added as a second query parameter.
        String logUrl = config.getString("ip_port") + "yxrw/openapi/v1/" + requestPath + "?sep=" + config.getAppSeparator();
        String httpUrl = logUrl + "&token=" + config.getString("accessToken");
        // the access token is kept out of the log
        Logger.logDebug("OldImageUploadRequest", "httpUrl=" + logUrl);
        File file = new File(filePath);
        // A missing file fails through the listener with empty code and data, before any dialog is
        // shown.
        if (!file.exists()) {
            if (listener != null) {
                listener.onFailure("", "", context.getString(R.string.yb_request_failure_toast));
            }
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The server receives the file under the form field "file", with the file's own name and
        // an image/jpeg type whatever the actual format is.
        builder.addFormDataPart("file", file.getName(), body);
        MultipartBody requestBody = builder.build();
        Logger.logDebug("OldImageUploadRequest", "add file====" + file.getName());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);
        requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
        requestBuilder.addHeader("X-Client-Id", config.getChannel());
        requestBuilder.addHeader("X-Request-With", config.getClientVersion());
        requestBuilder.addHeader("User-Agent", WebSettings.getDefaultUserAgent(context));
        // Carries the send time in epoch milliseconds.
        requestBuilder.addHeader("t", String.valueOf(System.currentTimeMillis()));
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // A new client is built for each upload, with the TLS setup from SslUtils and 30-second
        // connect and read timeouts.
        clientBuilder.retryOnConnectionFailure(true);
        clientBuilder.sslSocketFactory(SslUtils.createSslSocketFactory(), new SslUtils.TrustAllManager());
        clientBuilder.hostnameVerifier(new SslUtils.TrustAllHostnameVerifier());
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = clientBuilder.build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, and HttpCallback posts the result to the main looper. So when
        // upload runs on the main thread, the result can't be handled before show() below has run.
        call.enqueue(new HttpCallback() {
            @Override
            public void onResult(int code, String body, String message) {
                Logger.logDebug("OldImageUploadRequest", "code=" + code + " body= " + body + " message=" + message);
                // Dismissed before the listener check, so the dialog closes even when no listener
                // is set.
                progressDialog.dismiss();
                if (listener == null) {
                    return;
                }
                // Any HTTP status other than 200 fails without the body being parsed.
                if (code != HttpURLConnection.HTTP_OK) {
                    listener.onFailure("", "", context.getString(R.string.yb_request_failure_toast));
                } else {
                    if (TextUtils.isEmpty(body)) {
                        listener.onFailure("", "", context.getString(R.string.yb_request_failure_toast));
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JsonUtils.optString(jsonObject, "systime");
                        String resultData = JsonUtils.optString(jsonObject, "data");
                        String resultCode = JsonUtils.optString(jsonObject, "code");
                        String resultMsg = JsonUtils.optString(jsonObject, "msg");
                        if (TextUtils.isEmpty(resultMsg)) {
                            resultMsg = JsonUtils.optString(jsonObject, "message");
                        }
                        // Both "000000" and "200" count as success. For example,
                        // {"code":"200","data":"a.jpg"} gives onSuccess("a.jpg").
                        // {"code":"500","data":"","message":"busy"} gives onFailure("500", "",
                        // "busy"), with msg taken from "message" because "msg" was empty.
                        if ("000000".equals(resultCode) || "200".equals(resultCode)) {
                            listener.onSuccess(resultData);
                        } else {
                            listener.onFailure(resultCode, resultData, resultMsg);
                        }
                    } catch (JSONException e) {
                        listener.onFailure("", "", context.getString(R.string.yb_request_failure_toast));
                        Logger.logException(e);
                    }
                }
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                if (listener != null) {
                    // The network is checked again: offline failures get the connection message,
                    // and all others get the generic request-failure text.
                    String msg = context.getString(ListUtils.isNetworkAvailable(context) ?
                            R.string.yb_request_failure_toast : R.string.yb_net_connect_failure_toast);
                    listener.onFailure("", "", msg);
                }
            }
        });
        progressDialog.show();
    }

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }
}
