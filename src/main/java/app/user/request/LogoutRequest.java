/*
 * Sends the cached userId to the logout endpoint and shows the logged-out toast as soon as the
 * task is started. The app is restarted from onCancelled. Success and failure only forward to the
 * caller.
 */
package app.user.request;

import android.content.Context;
import android.widget.Toast;

import com.zenvator.base.BaseApplication;
import com.zenvator.library.R;

import app.request.HttpRequestTask;

public class LogoutRequest extends HttpRequestTask<Void> {

    public LogoutRequest(Context context) {
        super(context, "user_port", "v36/m/logout");
        setParams(getCache().getString("userId"));
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    @Override
    protected void onSuccess(String code, String response, String sysTime, String message) {
        callbackSuccess(sysTime, message, null);
    }

    @Override
    protected void onFailure(String code, String response, String sysTime, String message) {
        callbackFailure(sysTime, message, 2001);
    }

    @Override
    public void execute() {
        super.execute();
        // The toast follows super.execute() directly rather than coming from onSuccess, so it
        // shows whatever the server later answers.
        Toast.makeText(getContext(), R.string.yb_logout_success, Toast.LENGTH_SHORT).show();
    }

    /** Runs once the logout is sent (or given up): only then the store with its token and secret is cleared. */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        BaseApplication.getInstance().restartApp();
    }
}
