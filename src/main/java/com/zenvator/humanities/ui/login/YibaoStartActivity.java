/*
 * Splash screen that fades its content in, then picks one of two paths. If a user code, password
 * and session value are all stored and the home activity is already open, it forwards straight to
 * the home screen. Otherwise it creates a loading dialog and starts a version-check request.
 * InitTask copies the bundled SQLite database into place off the main thread. When the copy is
 * done, it either logs in with the stored credentials or calls finishLoading. navigateTarget then
 * opens the screen chosen by target.
 */
package com.zenvator.humanities.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.YibaoHomeActivity;
import app.model.VersionInfo;
import app.request.HttpRequestTask;
import app.user.request.LoginRequest;
import app.net.version.VersionCheckRequest;
import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 启动页
 */
public class YibaoStartActivity extends BaseActivity {
	/**
	 * Read and cleared in onResume, so a true value triggers exactly one startInit.
	 */
	boolean needsInit;
	/**
	 * Chooses the next screen: 0 opens login and 1 opens home. The initial -1 matches no case in
	 * navigateTarget.
	 */
	int target = -1;
	Dialog loadingDialog;
	/**
	 * Gates both showing loadingDialog before the copy and navigating straight away in
	 * finishLoading. When false, finishLoading only records target.
	 */
	boolean showDialog;
	private String userCode;
	private String password;

	@Override
	protected void initViews() {
	}

	private void startSessionCheck() {
		HttpRequestTask<VersionInfo> versionRequest = new VersionCheckRequest(this);
		versionRequest.setResultListener(new SessionCheckListener(this));
		versionRequest.executeWithDialog(false);
	}

	/**
	 * Runs on THREAD_POOL_EXECUTOR, so the file copy runs in parallel with other AsyncTasks
	 * instead of queuing behind them.
	 */
	final void startInit() {
		//在这里启动异步任务
		new YibaoStartActivity.InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private void loginWithSavedCredentials() {
		HttpRequestTask<String> loginRequest = new LoginRequest(this);
		loginRequest.setResultListener(new AutoLoginListener(this));
		loginRequest.executeWithDialog(false);
	}

	final void navigateTarget() {
		Intent intent = new Intent();
		// Any other value, including -1, starts nothing and leaves this activity open.
		switch (target) {
		case 0: // 登录
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			YibaoStartActivity.this.finish();
			break;
		case 1: // 登录首页
			intent.setClass(this, YibaoHomeActivity.class);
			// Carries the launch intent's extras through to the home screen.
			if (getIntent() != null && getIntent().getExtras() != null)
				intent.putExtras(getIntent().getExtras());
			startActivity(intent);
			YibaoStartActivity.this.finish();
			break;
		}
	}

	final void finishLoading() {
		// Login is the fallback once loading finishes without an automatic login.
		target = 0;
		if (showDialog) {
			loadingDialog.dismiss();
			navigateTarget();
		}
	}

	private class InitTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			initDataBase();
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showDialog && !loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			Logger.logInfo("YibaoStartActivity", "zw===============AppInitTask onPostExecute");
			// Automatic login needs both values to be non-empty. If either is missing, the login
			// screen is chosen.
			if (!TextUtils.isEmpty(userCode)
					&& !TextUtils.isEmpty(password)) {
				loginWithSavedCredentials();
			} else {
				finishLoading();
			}
		}

		// copies the bundled database from assets unless it already holds the doctor_title table
		private void initDataBase() {
			File databaseFile = getDatabasePath("yb_02.db");
			if (databaseFile.exists()) {
				SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDatabasePath("yb_02.db"), null);
				//打开DB
				Cursor cursor = database.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='doctor_title'", null);
				boolean hasTable = false;
				if(cursor != null){
					if(cursor.moveToFirst()){
						int count = cursor.getInt(0);
						if(count > 0){
							hasTable = true;
						}
					}
					cursor.close();
				}
				//关闭DB
				database.close();
				if(hasTable){
					return;
				}
			}
			InputStream in =  null;
			FileOutputStream fos = null;
			try {
				in = getAssets().open("yb_02.db");
				// Creates the databases directory, which may not exist yet on first run.
				databaseFile.getParentFile().mkdirs();
				fos = new FileOutputStream(databaseFile);
				byte[] buffer = new byte[1024];
				int size = 0;
				// read returns -1 at the end of the stream, which ends the loop. Each pass writes
				// only the bytes actually read.
				while ((size = in.read(buffer)) > 0) {
					fos.write(buffer, 0, size);
				}
			} catch (IOException e) {
				// A failed copy is logged and its partial file removed, so the next start copies
				// again; the task still completes and onPostExecute runs.
				Logger.logException(e);
				databaseFile.delete();
			}finally{
				try{
					if(in != null){
						in.close();
					}
					if(fos != null){
						fos.close();
					}
				}catch(IOException e){
					Logger.logException(e);
				}
			}
		}
	}

	@Override
	protected void setListeners() {
		// Fades from 10% to full opacity over 1000 ms on the first child of the decor view.
		Animation anim = new AlphaAnimation(0.1f,1f);
		anim.setDuration(1000);
		anim.setAnimationListener(new SplashAnimationListener(this));
		((ViewGroup) getWindow().getDecorView()).getChildAt(0).startAnimation(anim);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the update screen starts the copy, once.
        if (needsInit) {
            // Cleared before starting, so a later resume does not launch a second copy.
            needsInit = false;
            startInit();
        }
    }

	@Override
	protected void initData() {
		userCode = getSessionStore().getString("userCode");
		password = getSessionStore().getString("password");
		String sessionSecret;
		sessionSecret = getSessionStore().getString("sessionSecret");
		boolean hasHomeActivity = getBaseApplication().isMainActivityOpen();
		Logger.logInfo("YibaoStartActivity", "zw======oncreate hasHome=" + hasHomeActivity);
		// All three stored values must be non-empty and the home activity must already be open.
		// Otherwise the version check runs.
		if (!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(sessionSecret) && hasHomeActivity ) {
			Logger.logInfo("YibaoStartActivity", "zw====== gotoHome");
			Intent intent = getIntent();
			if (null == intent) {
				intent = new Intent();
			}
			intent.setClass(YibaoStartActivity.this, YibaoHomeActivity.class);
			// Reuses the launch intent so its extras and data reach home. CLEAR_TOP brings an
			// existing home instance forward and removes the activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			// The dialog is created only on this path. navigateTarget and the copy run only after
			// the check starts.
			loadingDialog = HttpRequestTask.createLoginDialog(this);
			startSessionCheck();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.yb_start_activity;
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}


	@Override
	protected int getBarColor() {
		return android.R.color.transparent;
	}
}
