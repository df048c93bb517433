/*
 * Base class for form-encoded POST requests run as an AsyncTask: onPreExecute checks the network
 * and shows a dialog, doInBackground signs the parameters in buildParams and sends them with
 * OkHttp, and onPostExecute hands the body to parseResponse, which calls the subclass's onSuccess
 * or onFailure. Subclasses pass typed results to a ResultListener through callbackSuccess and
 * callbackFailure, which drop them once the Context is no longer valid. A reply with code 000001
 * wraps the request in a RequestCopy and parks it on the RefreshLoginRequest, and execute does the
 * same while a refresh is already running.
 */
package app.request;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import app.user.request.RefreshLoginRequest;
import app.userconfig.UserConfig;
import app.util.CryptoUtil;
import app.util.DateUtils;
import app.util.JsonUtils;
import app.util.ListUtils;
import app.util.Logger;
import app.util.NumberFormatter;
import app.util.thread.ThreadUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.zenvator.base.BaseApplication;
import com.zenvator.library.R;

import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("RedundantThrows")
public abstract class HttpRequestTask<Result> extends AsyncTask<Void, Void, ResponseResult> {
    private Context context;
    private String url;
    private String tag;
    /**
     * Raw parameter string; when non-empty it replaces bodyParams in getParamsString, and so in
     * what gets encrypted.
     */
    private String params;
    /**
     * Fixed when the task is built and sent as field t; in PASSWORD mode it also supplies the
     * encryption key, and a RequestCopy reuses the same value.
     */
    private String timestamp;
    /**
     * Fields sent one by one when the request is not encrypted.
     */
    private JSONObject bodyParams;
    private Dialog dialog;
    private boolean showDialog;
    private CryptoUtil.AuthMode encryptType;
    private ResultListener<Result> callback;
    private RequestCallback postRequestListener;
    private UserConfig cache;

    /**
     * 响应请求
     *
     * @param result 加载结果
     */
    private void parseResponse(String result) {
        // An empty body becomes a failure with an empty message, which callbackFailure later swaps
        // for the default failure text.
        if (TextUtils.isEmpty(result)) {
            reportError("");
        } else {
            try {
                JSONObject jo = new JSONObject(result);

                String code = JsonUtils.optString(jo, "code");
                String resp = JsonUtils.optString(jo, "data");
                // A missing data field is replaced by an empty JSON object so the plain branches
                // below can still parse it.
                if (TextUtils.isEmpty(resp)) {
                    resp = new JSONObject().toString();
                }
                // The server time is read from systime, then sysTime, then
                // DateUtils.currentTimestamp() when both are empty.
                String ts = JsonUtils.optString(jo, "systime");
                if (TextUtils.isEmpty(ts)) {
                    ts = JsonUtils.optString(jo, "sysTime");
                }
                if (TextUtils.isEmpty(ts)) {
                    ts = DateUtils.currentTimestamp();
                }
                String msg = JsonUtils.optString(jo, "msg");
                if (TextUtils.isEmpty(msg)) {
                    msg = JsonUtils.optString(jo, "message");
                }

                // Both 000000 and 200 count as success; every other code, including an absent one,
                // goes to the failure branches.
                if ("000000".equals(code) || "200".equals(code)) {// 请求数据成功
                    // Plain replies nest the payload one level deeper: for data {"resp":"abc"} the
                    // subclass receives just abc.
                    if (isPlain()) {
                        JSONObject data = new JSONObject(resp);
                        resp = JsonUtils.optString(data, "resp");
                    }

                    onSuccess(code, resp, ts, msg);
                } else { // 失败
                    // A failing refresh request reports directly, so it never starts another
                    // refresh for itself.
                    if (this instanceof RefreshLoginRequest) {// 刷新请求授权
                        onFailure(code, resp, ts, msg);
                    } else if ("000001".equals(code)) {
                        //开始刷新授权
                        RefreshLoginRequest request = RefreshLoginRequest.getInstance(context);
                        // Expired authorization: nothing is reported now; a copy sharing this
                        // task's URL, parameters, timestamp and handlers is added to the refresh
                        // request, which is then started without a dialog.
                        RequestCopy requestCopy = new RequestCopy(this);
                        request.addCallback(requestCopy);
                        request.executeWithDialog(false);
                    } else if ("100002".equals(code)) { // 在其他终端登录过期
                        // Code 100002 shows a notice and restarts the app without calling
                        // onFailure, so the subclass and its listener hear nothing.
                        Toast.makeText(context, R.string.yb_login_in_other_mobiel, Toast.LENGTH_SHORT).show();
                        BaseApplication.getInstance().restartApp();
                    } else if ("100003".equals(code)) {
                        // Code 100003 reports the failure first and then restarts the app.
                        onFailure(code, resp, ts, msg);
                        BaseApplication.getInstance().restartApp();
                    } else if (isPlain()) {// 请求数据失败
                        // If data is not a JSON object here, the JSONException below turns the
                        // reply into a generic failure instead.
                        JSONObject data = new JSONObject(resp);
                        resp = JsonUtils.optString(data, "resp");
                        onFailure(code, resp, ts, msg);
                    } else {
                        onFailure(code, resp, ts, msg);
                    }
                }

            } catch (JSONException e) {
                // Any parse error, including malformed data in the plain branches, is logged and
                // reported as a failure with an empty message.
                Logger.logException(e);
                reportError("");
            }
        }
    }

    public static Dialog createProgressDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.YbDialogStyle);
        dialog.setContentView(R.layout.progress_request);
        // Can be closed with the back key but not by touching outside; the login variant below
        // also blocks the back key.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return dialog;
    }

    public static Dialog createLoginDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.YbDialogStyle);
        dialog.setContentView(R.layout.progress_login);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return dialog;
    }

    /**
     * 包装请求参数
     *
     * @return 请求参数
     */
    private Map<String, String> buildParams() throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Fixed fields f, v and sm, plus the app separator from UserConfig and the task's
        // timestamp as t.
        Map<String, String> map = new HashMap<>();
        map.put("f", "json");
        map.put("v", "2.0");
        map.put("sm", "MD5");
        map.put("sep", cache.getAppSeparator());
        map.put("t", timestamp);

        // Serialized parameters: the raw params string if set, otherwise bodyParams as JSON.
        String pa = getParamsString();
        Logger.logDebug("Request", tag + "-pa--" + pa);

        String sessionSecret = cache.getString("sessionSecret");
        if (encryptType == CryptoUtil.AuthMode.PASSWORD) {
            //不使用session认证
            String signSeed = timestamp.substring(timestamp.length() - 3);
            pa = CryptoUtil.encrypt(pa, signSeed, CryptoUtil.AuthMode.PASSWORD);
        } else if (encryptType == CryptoUtil.AuthMode.KEYBASE64) {
            // KEYBASE64 encrypts with the stored session secret; NONE leaves the serialized JSON
            // as it is.
            pa = CryptoUtil.encrypt(pa, sessionSecret, CryptoUtil.AuthMode.KEYBASE64);
        }

        // Encrypted requests send the whole serialized string as one field pa; otherwise each
        // bodyParams entry becomes its own field, so a raw params string reaches the server only
        // on the encrypted path.
        if (isEncrypted()) {
            map.put("pa", pa);
        } else {// 接口未加密

            Iterator<String> iterator = bodyParams.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                map.put(key, bodyParams.get(key).toString());
            }
        }

        // The refresh request goes out without the stored access token; every other request
        // carries it when one is stored.
        if (!(this instanceof RefreshLoginRequest) && !TextUtils.isEmpty(cache.getString("accessToken"))) {
            map.put("token", cache.getString("accessToken"));
        }

        // An empty session secret is passed to the signer as null.
        String signSeed = TextUtils.isEmpty(sessionSecret) ? null : sessionSecret;
        // Signed over every field added so far, token included, so s must be the last entry; any
        // field put afterwards would fall outside the signature.
        map.put("s", CryptoUtil.sign(map, signSeed));

        // the access token is left out of the log
        Map<String, String> logMap = new HashMap<>(map);
        logMap.remove("token");
        Logger.logDebug("Request", tag + "-getParams--" + logMap);
        return map;
    }

    protected static String generateRequestId(String str) {
        // Keeps the leading digits of the current milliseconds and replaces the last three with
        // the hash modulo 1000, not zero-padded: for hash 1234567 and time 9999999999123 the
        // result is 9999999999567, while an id of 7 gives 99999999997, two digits shorter.
        long id = Math.abs(str.hashCode()) % 1000;
        String timestamp = String.valueOf(System.currentTimeMillis());

        return timestamp.substring(0, timestamp.length() - 3) + String.valueOf(id);
    }

    public HttpRequestTask(Context context) {
        // Defaults: no encryption, no fields, a tag used only to label log lines, and a timestamp
        // fixed now and reused by every later build of the parameters.
        encryptType = CryptoUtil.AuthMode.NONE;
        bodyParams = new JSONObject();
        this.context = context;
        this.tag = NumberFormatter.generateId();
        timestamp = String.valueOf(System.currentTimeMillis());
        cache = UserConfig.getInstance();
    }

    @SuppressWarnings("unused")
    public HttpRequestTask(Context context, String url) {
        this(context);
        setUrl(url);
    }

    @SuppressWarnings("unused")
    public HttpRequestTask(Context context, String method, String parameters) {
        this(context);
        setUrlWithParams(method, "", parameters);
    }

    @SuppressWarnings("unused")
    public HttpRequestTask(Context context, String host, String uri, String parameters) {
        this(context);
        setUrlWithParams(host, uri, parameters);
    }

    /**
     * 加载失败
     * @param errMsg    错误信息
     */
    private void reportError(String errMsg) {
        // Every local error uses empty code, response and server time; errMsg is null when an HTTP
        // error reply carried no body.
        onFailure("", "", "", errMsg);
    }

    protected abstract void onFailure(String code, String response, String sysTime, String message);

    protected abstract void onSuccess(String code, String response, String sysTime, String message);

    protected void setParams(String params) {
        this.params = params;
    }

    @SuppressWarnings("SameParameterValue")
    public void setResultListener(ResultListener<Result> listener) {
        callback = listener;
    }

    public void callbackFailure(String sysTime, String msg, int failureCode) {
        // Drops the result without notice once the Context is no longer valid or no listener is
        // set.
        if (!ListUtils.isContextValid(context) || callback == null) {
            return;
        }
        // An empty or null message is replaced with the generic failure text.
        if (TextUtils.isEmpty(msg)) {
            callback.onFailure(sysTime, getString(R.string.yb_request_failure_toast), failureCode);
        } else {
            callback.onFailure(sysTime, msg, failureCode);
        }
    }

    public void callbackSuccess(String sysTime, String msg, Result result) {
        if (!ListUtils.isContextValid(context) || callback == null) {
            return;
        }

        callback.onSuccess(sysTime, msg, result);
    }

    protected void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
        Logger.logDebug("Request", tag + "--url=" + url);
    }

    protected void setUrlWithParams(String host, String uri, String params) {
        // host is a key looked up in UserConfig, not an address; the three-argument constructor
        // passes its method name as that key with an empty uri.
        this.url = cache.getString(host) + uri + params;
        Logger.logDebug("Request", tag + "--url=" + url);
    }

    protected void putIntParam(String name, int value) {
        // A JSONException is only logged, so the field is then missing from the request.
        try {
            bodyParams.put(name, value);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    protected void putStringParam(String name, String value) {
        try {
            bodyParams.put(name, value);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }


    public interface ResultListener<Result> {
        void onFailure(String sysTime, String msg, int failureCode);

        void onSuccess(String sysTime, String msg, Result result);
    }

    /**
     * 异步响应解析
     *
     * @param args 占位
     * @return ResponseResult
     */
    @Override
    protected ResponseResult doInBackground(Void... args) {
        try {
            // Every parameter becomes a field of an application/x-www-form-urlencoded POST body.
            Map<String, String> paramMap = buildParams();
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            String contentType = "application/x-www-form-urlencoded";
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.header("Content-Type", contentType);
            requestBuilder.addHeader("X-Client-Id", cache.getChannel());
            requestBuilder.addHeader("X-Request-With", cache.getClientVersion());
            requestBuilder.addHeader("User-Agent", WebSettings.getDefaultUserAgent(context));
            requestBuilder.post(builder.build());
            Request request = requestBuilder.build();

            // A new client is built for each request, retrying connection failures with 30-second
            // connect and read timeouts.
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            clientBuilder.retryOnConnectionFailure(true);
            clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(30L, TimeUnit.SECONDS);

            Response response = clientBuilder.build().newCall(request).execute();
            int responseCode = response.code();
            Logger.logDebug("Request", tag + "--responseCode--" + responseCode);
            // Only a 200 reply has its body read; any other status closes the response and returns
            // no body, which onPostExecute reports as a failure.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String responseBody = response.body().string();
                Logger.logDebug("Request", tag + "--onHttpSuccess---responseBody--" + responseBody);
                return new ResponseResult(responseCode, responseBody);
            } else {
                response.close();
                return new ResponseResult(responseCode);
            }
        } catch (Exception e) {
            Logger.logException(e);
            // ConnectTimeoutException maps to status 408; any other exception maps to 400 with a
            // message chosen by whether the network is available, and that message becomes the
            // failure text.
            if (e instanceof ConnectTimeoutException) {
                return new ResponseResult(408);
            } else {
                String errMsg = getString(ListUtils.isNetworkAvailable(context) ? R.string.yb_request_failure_toast :
                        R.string.yb_net_connect_failure_toast);
                return new ResponseResult(400, errMsg);
            }
        }
    }

    @SuppressWarnings("unused")
    protected UserConfig getCache() {
        return cache;
    }

    @SuppressWarnings("UnusedDeclaration")
    public Context getContext() {
        return context;
    }

    protected CryptoUtil.AuthMode getEncryptType() {
        return encryptType;
    }

    protected String getParamsString() {
        // A non-empty raw string wins over bodyParams; RequestCopy passes the original's string in
        // this way.
        return TextUtils.isEmpty(params) ? bodyParams.toString() : params;
    }

    protected Dialog createDialog() {
        return createProgressDialog(context);
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    protected String getTimestamp() {
        return timestamp;
    }

    /**
     * 是否加密
     *
     * @return boolean
     */
    protected boolean isEncrypted() {
        // Plain by default; subclasses override this to send the encrypted pa field, and isPlain
        // follows as its negation.
        return false;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Also called by onPostExecute after every result, so the dialog is dismissed and onFinish
        // fires on normal completion as well as on cancellation, provided the Context is still
        // valid.
        if (ListUtils.isContextValid(context)
                && dialog != null) {
            dialog.dismiss();
        }

        if (ListUtils.isContextValid(context)
                && postRequestListener != null) {
            postRequestListener.onFinish();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Without a network the failure is reported at once and the task cancelled, so AsyncTask
        // calls onCancelled instead of onPostExecute and no second failure follows.
        if (!ListUtils.isNetworkAvailable(context)) {
            reportError(getString(R.string.yb_net_connect_failure_toast));
            cancel(true);
        } else if (!ListUtils.isContextValid(context)) {
            // An invalid Context cancels the task without reporting anything.
            cancel(true);
        } else if (showDialog) {
            // The dialog is created on first use and on later runs is only shown again if hidden.
            if (dialog == null) {
                dialog = createDialog();
                dialog.show();
            } else if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public String getUrl() {
        return url;
    }

    protected boolean isPlain() {
        return !isEncrypted();
    }

    @Override
    protected void onPostExecute(ResponseResult result) {
        super.onPostExecute(result);
        // Non-200 results carry either no body or the message built in doInBackground, and that
        // becomes the failure text.
        if (result.getCode() != HttpURLConnection.HTTP_OK) {
            reportError(result.getBody());
        } else {
            parseResponse(result.getBody());
        }
        onCancelled();
    }

    public void setOnPostRequestListener(RequestCallback requestCallback) {
        this.postRequestListener = requestCallback;
    }

    public void execute() {
        // An AsyncTask can run only once, so later calls are ignored; while a login refresh is in
        // progress the task is handed to the refresh request instead of starting.
        if (getStatus() == AsyncTask.Status.PENDING) {
            if (RefreshLoginRequest.isRefreshing()) {
                RefreshLoginRequest.getInstance(context).addCallback(this);
            } else {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @SuppressWarnings("unused")
    public void executeWithDialog(boolean show) {
        // Read by onPreExecute to decide whether to show the progress dialog.
        showDialog = show;
        execute();
    }

    public void executeSync() {
        // Runs the AsyncTask stages by hand: onPreExecute goes to the UI thread, the network call
        // runs on the calling thread, so this must not be called from the UI thread, and the
        // result goes back to the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        });
        final ResponseResult responseResult = doInBackground();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onPreExecute cancels without a network and has reported that already
                if (!isCancelled()) {
                    onPostExecute(responseResult);
                }
            }
        });
    }

    protected void setEncryptType(CryptoUtil.AuthMode encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * Called from onCancelled once a request finishes or is cancelled, while the Context is valid.
     */
    public interface RequestCallback {
        void onFinish();
    }
}
