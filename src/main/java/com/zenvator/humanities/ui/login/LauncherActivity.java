/*
 * Splash screen that decides where the app starts. If a saved userCode, password and sessionSecret
 * exist and the main screen is already open, it goes straight to HomeActivity. Otherwise it runs a
 * chain of steps, each started from the previous step's callback: a version check, a background
 * copy of the bundled database from assets, then checks of the saved login and the doctor's
 * status. A one-second fade runs alongside. targetPage records the outcome, and whichever of the
 * fade and the chain finishes second performs the navigation, so on this path the screen stays up
 * until the fade ends.
 */
package com.zenvator.humanities.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.model.VersionInfo;
import app.request.HttpRequestTask;
import app.user.request.LoginRequest;
import app.net.version.VersionCheckRequest;
import app.util.Logger;
import app.util.ListUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.base.UpdateApkAlertActivity;
import com.zenvator.humanities.HomeActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.model.Doctor;
import com.zenvator.humanities.doctor.DoctorLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 欢迎界面， 初始化界面包括校验版本，初始化数据库和判断用户是否登录状态
 */
public class LauncherActivity extends BaseActivity {

    /**
     * Created only on the version-check path; on the direct-to-home path it stays null.
     */
    private Dialog loadingDialog;
    private String userCode;
    private String password;
    /**
     * animationFinished and targetPage form a handshake. Whichever comes second, the end of the
     * animation or the login outcome, calls gotoTargetPage.
     */
    private boolean animationFinished;
    /**
     * -1 means no outcome yet; 0 is the login screen and 1 is home.
     */
    private int targetPage = -1;
    /**
     * True only while an rc 1 update screen is open, so onResume can resume startup once after it.
     */
    private boolean needUpdate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected int getBarColor() {
        return android.R.color.transparent;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        userCode = getSessionStore().getString("userCode");
        password = getSessionStore().getString("password");
        String secret = getSessionStore().getString("sessionSecret");
        boolean hasHome = getBaseApplication().isMainActivityOpen();

        Logger.logInfo("LauncherActivity", "dbg======oncreate hasHome="+hasHome);

        // All three stored values must be non-empty and the main activity already open. For
        // example, a saved login with no open home screen still takes the full check path.
        if (!TextUtils.isEmpty(userCode)&& !TextUtils.isEmpty(password) && !TextUtils.isEmpty(secret) && hasHome) {
            Logger.logInfo("LauncherActivity", "dbg====== gotoHome");
            // The launching intent itself is reused, so its extras and data go on to HomeActivity.
            Intent intent = getIntent();
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClass(this, HomeActivity.class);
            // CLEAR_TOP removes any activities above an existing HomeActivity in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // The dialog is only created here. It is shown later, by the animation end or by
            // AppInitTask, if work is still running.
            loadingDialog = HttpRequestTask.createLoginDialog(this);
            checkVersion();
        }
    }

    @Override
    protected void setListeners() {
        // A one-second fade from 0.1 to full opacity, applied to the decor view's first child.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationFinished = true;
                // If the login outcome arrived during the animation, it was stored in targetPage
                // and is acted on now. Otherwise the dialog is shown to signal that work
                // continues, but only when a network is available.
                if (targetPage >= 0) {
                    gotoTargetPage();
                } else if (loadingDialog != null && ListUtils.isNetworkAvailable(LauncherActivity.this) && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //开始动画  
        ViewGroup parent = (ViewGroup)getWindow().getDecorView();
        View child = parent.getChildAt(0);
        child.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only rc 1 sets needUpdate. Only then does coming back from the update screen start
        // initialisation, once.
        if (needUpdate) {
            needUpdate = false;
            startInitTask();
        }
    }

    private void checkVersion() {
        HttpRequestTask<VersionInfo> requestTask = new VersionCheckRequest(this);
        requestTask.setResultListener(new HttpRequestTask.ResultListener<VersionInfo>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                // A failed version check does not block startup; it goes on to initialisation.
                startInitTask();
            }

            @Override
            public void onSuccess(String sysTime, String msg, VersionInfo result) {
                // rc 1 and rc 2 both open UpdateApkAlertActivity. Only rc 1 sets needUpdate, so
                // only that case resumes startup when the user returns. Any other rc goes straight
                // on to initialisation.
                int rc = result.getRc();
                needUpdate = (rc == 1);
                if (rc == 1 || rc == 2) {
                    // The dialog is dismissed only if the animation has ended, because only then
                    // can the animation listener have shown it.
                    if (animationFinished) {
                        loadingDialog.dismiss();
                    }
                    Intent intent = new Intent(LauncherActivity.this, UpdateApkAlertActivity.class);
                    intent.putExtra("versionBean", result);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    startInitTask();
                }
            }
        });

        requestTask.executeWithDialog(false);
    }

    private void startInitTask() {
        // THREAD_POOL_EXECUTOR lets the copy run alongside other AsyncTasks instead of queueing on
        // the default serial executor.
        new AppInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class AppInitTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            copyDatabaseFromAssets();
            return null;
        }

        private void copyDatabaseFromAssets() {
            File dbFile = getDatabasePath("yb_02.db");
            // An existing file counts as the database only if it contains the doctor_title table.
            // Otherwise, for example a file with no tables, it is overwritten with the assets
            // copy.
            if (dbFile.exists()) {

                // On an existing path, openOrCreateDatabase just opens the file; the table-count
                // query then decides.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("yb_02.db"), null);
                String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='doctor_title'";
                Cursor cursor = db.rawQuery(sql, null);
                boolean hasTable = false;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int existCount = cursor.getInt(0);
                        if (existCount > 0) {
                            hasTable = true;
                        }
                    }
                    cursor.close();
                }
                db.close();
                if (hasTable) {
                    return;
                }
            }
            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            try {
                inputStream = getAssets().open("yb_02.db");
                // Creates the database directory in case it does not exist yet, before the output
                // stream opens the file.
                dbFile.getParentFile().mkdirs();
                outputStream = new FileOutputStream(dbFile);
                // 创建一个数组来保存从inputStream中读取的数据
                byte buffer[] = new byte[1024];
                int count;
                // Copies in 1 KB chunks until read returns -1 at end of stream. write uses count,
                // so a short final read writes only the bytes actually read.
                while ((count = inputStream.read(buffer)) > 0) {
                    // 把buffer中的数据写入到outputStream
                    outputStream.write(buffer, 0, count);
                }
            } catch (IOException e) {
                Logger.logException(e);
                // a half-copied file would pass for the database; the next start copies it again
                dbFile.delete();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    Logger.logException(e);
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the dialog only once the animation has ended; until then, the animation
            // listener handles showing it.
            if (animationFinished && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Logger.logInfo("LauncherActivity", "dbg===============AppInitTask onPostExecute");
            // Only userCode and password are needed to try the saved login; unlike the shortcut in
            // initData, sessionSecret is not checked here.
            if (!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(password)) {
                checkLoginStatus();
            } else {
                fallbackToLogin();
            }
        }
    }

    /**
     * Two chained requests: LoginRequest, whose result must be the string "1", then DoctorLoader,
     * whose status must be "1" to choose home. Any other result or any failure leads to
     * fallbackToLogin, and failures also show the server message.
     */
    private void checkLoginStatus() {
        HttpRequestTask<String> requestTask = new LoginRequest(this);
        requestTask.setResultListener(new HttpRequestTask.ResultListener<String>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showLongToast(msg);
                fallbackToLogin();
            }

            @Override
            public void onSuccess(String sysTime, String msg, String result) {
                if ("1".equals(result)) {
                    HttpRequestTask<Doctor> requestTask = new DoctorLoader(LauncherActivity.this);
                    requestTask.setResultListener(new HttpRequestTask.ResultListener<Doctor>() {
                        @Override
                        public void onFailure(String sysTime, String msg, int failureCode) {
                            showLongToast(msg);
                            fallbackToLogin();
                        }

                        @Override
                        public void onSuccess(String sysTime, String msg, Doctor result) {
                            if ("1".equals(result.getStatus())) {
                                // targetPage is set before the check, so if the animation is still
                                // running, its end performs the navigation.
                                targetPage = 1;
                                if (animationFinished) {
                                    loadingDialog.dismiss();
                                    gotoTargetPage();
                                }
                            } else {
                                fallbackToLogin();
                            }
                        }
                    });

                    requestTask.executeWithDialog(false);
                } else {
                    fallbackToLogin();
                }
            }
        });

        requestTask.executeWithDialog(false);
    }

    /**
     * Does nothing for -1. Case 0 opens the login screen; case 1 passes the launching intent's
     * extras on to HomeActivity. Both cases close the splash.
     */
    private void gotoTargetPage() {
        Intent intent = new Intent();
        switch (targetPage) {
            case 0:
                intent.setClass(LauncherActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case 1:
                intent.setClass(LauncherActivity.this, HomeActivity.class);
                if (getIntent() != null && getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Sets the login target but navigates now only if the animation has already ended; otherwise
     * onAnimationEnd does it.
     */
    private void fallbackToLogin() {
        targetPage = 0;
        if (animationFinished) {
            loadingDialog.dismiss();
            gotoTargetPage();
        }
    }
}
