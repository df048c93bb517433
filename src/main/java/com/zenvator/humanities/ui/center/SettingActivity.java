/*
 * Runs the settings screen. Every row goes through a single onClick that picks its action by
 * comparing view identity. Rows open the password and mobile change screens, feedback, version
 * info, the agreement page and the manual; another row toggles push receipt, stored under
 * "receiveJpush". The size of the PDF cache directory is worked out on a background thread by
 * CacheSizeTask, which initData starts and which onBackPressed and onDestroy cancel. The cache row
 * deletes that directory, and logout runs only after a confirm dialog.
 */
package com.zenvator.humanities.ui.center;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.user.request.LogoutRequest;
import app.util.FileUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.LoadUrlActivity;
import com.zenvator.base.VersionActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.ui.login.MobilePasswordActivity;
import com.zenvator.widget.CheckedImageView;
import com.zenvator.widget.CommonDialog;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private View          changePasswordView, changeMobileView, feedbackView, aboutView, agreementView, manualsView;
    private CheckedImageView receivePushSwitch;
    private TextView cacheSizeText, logoutView;
    private LinearLayout clearCacheView;
    private ProgressBar cacheProgressBar;
    /**
     * Assigned in initData; onBackPressed calls cancel on it without a null check, so it must
     * already have been created by then.
     */
    private CacheSizeTask cacheTask;

    /**
     * The app cache directory plus "pdf". Both the size task and the clear-cache row use this one
     * path.
     */
    private String pdfCachePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        setTitleResWithBack(R.string.setting, true);
        changePasswordView = findViewById(R.id.change_pwd_view);
        changeMobileView = findViewById(R.id.change_mobile_view);
        feedbackView = findViewById(R.id.feedback_view);
        receivePushSwitch = findViewById(R.id.receive_push_switch);
        // The switch starts from the stored value and is checked when nothing has been stored yet.
        receivePushSwitch.setChecked(getSessionStore().getBoolean("receiveJpush", true));
        clearCacheView = findViewById(R.id.clear_cache_view);
        cacheSizeText = findViewById(R.id.cache_size_text);
        cacheProgressBar = findViewById(R.id.cache_progress);
        aboutView = findViewById(R.id.about_view);
        agreementView = findViewById(R.id.agreement_view);
        manualsView = findViewById(R.id.manuals_view);
        logoutView = findViewById(R.id.logout_view);
    }

    @Override
    protected void initData() {
        // The path has to be set before the task is built, because the CacheSizeTask constructor
        // reads pdfCachePath.
        pdfCachePath = getCacheDir().getAbsolutePath() + File.separator + "pdf";
        cacheTask = new CacheSizeTask();
        // THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks, instead of
        // queueing it behind them on the default serial executor.
        cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void setListeners() {
        changePasswordView.setOnClickListener(this);
        changeMobileView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        receivePushSwitch.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        manualsView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the views are not
        // updated after leaving.
        cacheTask.cancel(true);
    }

    /**
     * As an inner class, the task holds a reference to the activity it reads views and
     * pdfCachePath from; the annotation silences the lint warning about that.
     */
    @SuppressLint("StaticFieldLeak")
    private class CacheSizeTask extends AsyncTask<String, String, String> {

        File cacheFile ;

        public CacheSizeTask() {
            cacheFile = new File(pdfCachePath);
        }

        @Override
        protected String doInBackground(String... params) {
            // The size in bytes is computed off the main thread and formatted there for display.
            // The String params are not used.
            long cacheSize = FileUtils.getFileSize(cacheFile);
            return FileUtils.formatFileSize(SettingActivity.this, cacheSize);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after doInBackground and replaces the spinner, shown in
            // onPreExecute, with the formatted size.
            cacheSizeText.setVisibility(View.VISIBLE);
            cacheSizeText.setText(s);
            cacheProgressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            cacheProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == changePasswordView) {
            Intent intent = new Intent(this, MobilePasswordActivity.class);
            intent.putExtra("type", "change_pw");
            // The same activity is started with a different "type" extra for each purpose: request
            // code 2 for the password change and 3 for the mobile change.
            startActivityForResult(intent, 2);
        } else if (v == changeMobileView) {
            Intent intent = new Intent(this, MobilePasswordActivity.class);
            intent.putExtra("type", "change_mobile");
            startActivityForResult(intent, 3);
        } else if (v == feedbackView) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (v == receivePushSwitch) {
            // The switch is flipped here by hand. For example, a checked switch becomes unchecked,
            // false is stored, and stopPush is called; the reverse case stores true and resumes
            // push.
            boolean receive = receivePushSwitch.isChecked();
            receivePushSwitch.setChecked(!receive);
            getSessionStore().putBoolean("receiveJpush", !receive);
            if (receive) {
                getSessionStore().stopPush();
            } else {
                getSessionStore().resumePush();
            }
        } else if (v == clearCacheView) {
            // The size text is blanked only when deletion reports success; the size is not
            // computed again.
            boolean isCleared = FileUtils.deleteFileOrChildren(new File(pdfCachePath));
            if (isCleared) {
                cacheSizeText.setText("");
            }
        }
        else if (v == aboutView) {
            startActivity(new Intent(this, VersionActivity.class));
        } else if (v == agreementView) {
            Intent intent = new Intent(this, LoadUrlActivity.class);
            intent.putExtra("title", getString(R.string.agreement));
            // LoadUrlActivity receives its page address and title through the "url" and "title"
            // extras.
            intent.putExtra("url", "https://cdn.example/h5/agreement.html");
            startActivity(intent);
        } else if (v == manualsView) {
            startActivity(new Intent(this, ManualsActivity.class));
        } else if (v == logoutView) {
            // 退出登录
            CommonDialog.show(this, getString(R.string.confirm_logout), getString(R.string.confirm),
                    getString(R.string.cancel), getString(R.string.logout), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                // Only the positive button logs out, with no loading dialog; any
                                // other button does nothing further.
                                new LogoutRequest(SettingActivity.this).executeWithDialog(false);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling a task that has already finished or been cancelled has no effect, so this is
        // fine even after onBackPressed has cancelled it.
        if (cacheTask != null) {
            cacheTask.cancel(true);
        }
    }
}
