/*
 * Refreshes the login tokens through one shared task, then replays the requests queued while it
 * ran. Callers get the instance from getInstance, queue tasks with addCallback and check
 * isRefreshing. On success the new auth data is cached, a refreshTokenAction broadcast is sent,
 * and a handler message re-executes every queued task. A missing refresh token, a failed request
 * or an unreadable response all end in showTokenExpired, which restarts the app.
 */
package app.user.request;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.request.HttpRequestTask;
import app.util.BroadcastActions;
import app.util.JsonUtils;
import app.util.Logger;

import com.zenvator.base.BaseApplication;
import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * <code>RefreshLoginRequest</code>
 * 刷新token请求
 * <p>
 */
public class RefreshLoginRequest extends HttpRequestTask<Void> {

    private Handler callbackHandler;

    private List<HttpRequestTask> pendingCallbacks;

    private static RefreshLoginRequest instance;

    private RefreshLoginRequest(Context context) {
        super(context, "user_port", "v36/m/login/refresh");
        setParams(getCache().getString("refreshToken"));
        this.pendingCallbacks = new ArrayList<>();
        // A Handler built without an explicit Looper binds to the thread that constructs the
        // singleton. So getInstance must first be called on a thread with a Looper, and the queued
        // tasks are re-executed there.
        this.callbackHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                for (HttpRequestTask task : pendingCallbacks) {
                    task.execute();
                }
                // The list is cleared only after every queued task has been started, so each task
                // is replayed once per successful refresh.
                pendingCallbacks.clear();
                return false;
            }
        });
    }

    private void showTokenExpired() {
        // The toast appears only while a userId is cached, but the restart happens either way.
        if (!TextUtils.isEmpty(getCache().getString("userId"))) {
            Toast.makeText(getContext(), R.string.yb_login_token_timeout, Toast.LENGTH_SHORT).show();
        }
        BaseApplication.getInstance().restartApp();
    }

    public synchronized static RefreshLoginRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RefreshLoginRequest(context);
        }
        return instance;
    }

    public static boolean isRefreshing() {
        AsyncTask current = instance;
        // Only RUNNING counts, so an instance that is created but not yet started, or already
        // finished, reports false.
        return current != null && current.getStatus() == AsyncTask.Status.RUNNING;
    }

    public void addCallback(HttpRequestTask callback) {
        pendingCallbacks.add(callback);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Dropping the reference lets the next getInstance build a fresh task.
        instance = null;
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        try {
            JSONObject json = new JSONObject(response);
            getCache().loginWithAuthData(JsonUtils.optString(json, "resp"), getTimestamp());

            // 广播更新token通知
            Intent intent = new Intent(BroadcastActions.refreshTokenAction);
            getContext().sendBroadcast(intent);

            // 发送消息执行后续操作
            callbackHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            Logger.logException(e);
            showTokenExpired();
        }
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        showTokenExpired();
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(getCache().getString("refreshToken"))) {
            showTokenExpired();
        } else {
            super.execute();
        }
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }
}
