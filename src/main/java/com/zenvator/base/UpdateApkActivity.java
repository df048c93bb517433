/*
 * Shows the notes for a new app version and downloads and installs the package. initData reads the
 * VersionInfo extra, builds apkPath, and fills the list header and rows from the description split
 * on '|'. When rc is 2, the upgrade is forced: other activities are closed, and leaving this
 * screen exits the app. Tapping the update button starts an OkHttp download. An interceptor wraps
 * the response body so reading it drives the progress bar, and onResponse copies the body to
 * apkPath before passing the response on to HttpCallback. onResult installs the file on a 2xx
 * code, and every outcome ends in resetDownloadState. A non-null downloadCall marks a download in
 * progress, which blocks repeat taps and makes back ask for confirmation.
 */
package com.zenvator.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model.VersionInfo;
import app.net.upload.HttpCallback;

import app.net.upload.progress.ProgressListener;
import app.net.upload.progress.ProgressRequestBody;
import app.util.FileUtils;
import app.util.ListUtils;
import app.util.Logger;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.zenvator.library.R;
import com.zenvator.widget.CommonDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

public class UpdateApkActivity extends BaseActivity implements View.OnClickListener {

    // in the app's own folder on external storage, where other apps can't swap the package
    private String apkPath;

    private ListView listView;

    private TextView tvTitle;

    private TextView tvDescLabel;

    private ProgressBar progressBar;

    private Button btnUpdate;

    /**
     * Non-null from the moment a download is enqueued until resetDownloadState clears it.
     */
    private Call downloadCall;

    /**
     * Comes from the launching intent; rc 2 is handled as a forced upgrade throughout this screen.
     */
    private VersionInfo versionBean;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void setListeners() {
        btnUpdate.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_apk;
    }

    @Override
    protected void initData() {
        versionBean = (VersionInfo) getIntent().getSerializableExtra("versionBean");
        // The file name is fixed, so each download replaces the previous file, which onResponse
        // deletes before writing.
        apkPath = getExternalFilesDir(null) + File.separator + "sample_doctor.apk";
        tvTitle.setText(getString(R.string.yb_update_apk_content, getString(R.string.app_name))
                + versionBean.getVersionOut());
        // get contents
        String[] contents = versionBean.getVersionDesc().split("\\|");
        ArrayAdapter<String> adapter = new UpdateApkAdapter(this);
        adapter.addAll(contents);
        listView.setAdapter(adapter);
        // force upgrade
        if (versionBean.getRc() == 2) {
            // On a forced upgrade, the other screens are closed so the user cannot go back to
            // them.
            getBaseApplication().finishOtherActivities(this);
        }
    }

    @Override
    protected void initViews() {
        setTitleResWithBack(R.string.yb_updateapk_title, true);
        listView = findViewById(R.id.list);
        // Title, button, label and progress bar live in a list header, so they scroll together
        // with the notes; listView is passed only for layout params and the header is not
        // attached.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_update_apk, listView, false);
        tvTitle = headerView.findViewById(R.id.tvTitle);
        btnUpdate = headerView.findViewById(R.id.btnUpdate);
        tvDescLabel = headerView.findViewById(R.id.tvDescLable);
        progressBar = headerView.findViewById(R.id.progress_horizontal);
        // A max of 100 matches the percentage computed in the progress listener.
        progressBar.setMax(100);

        listView.addHeaderView(headerView);

        tvDescLabel.setText(getString(R.string.yb_update_apk_update_content_lable, getString(R.string.app_name)));
    }

    @Override
    public void onBackPressed() {
        // isExecuted is true once the call is enqueued. Because downloadCall returns to null when
        // the call ends, this means a download is running, and only the dialog's positive button
        // cancels it.
        if (downloadCall != null && downloadCall.isExecuted()) {
            CommonDialog.show(this, getString(R.string.yb_tips),getString(R.string.yb_update_dialog_content), getString(R.string.yb_cancel), getString(R.string.yb_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                cancelOrExit();
                            }
                        }
                    });
        } else {
            cancelOrExit();
        }
    }

    /**
     * 取消下载，非强制更新时关闭页面
     */
    private void cancelOrExit() {
        if (downloadCall != null && downloadCall.isExecuted()) {
            downloadCall.cancel();
        }
        // if Current status is force update
        if (versionBean.getRc() == 2) {
            // A forced upgrade cannot be skipped: leaving this screen exits the app after a toast
            // instead of returning to the previous screen.
            getBaseApplication().exitAfterToast(0, R.string.yb_version_low_toast);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnUpdate) {
            // A download is already running, so extra taps are ignored.
            if (downloadCall != null) {
                return;
            }
            if (!ListUtils.isNetworkAvailable(this)) {
                showShortToast(R.string.yb_net_connect_failure_toast);
                return;
            }
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                showShortToast(R.string.yb_screen_contacts_edit_photo_noSDCARD);
                return;
            }
            String downloadUrl = versionBean.getUrl();
            // Only URLs beginning with "http" are downloaded, which includes https; anything else
            // shows the failure toast at once.
            if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith("http")) {
                Request.Builder requestBuilder = new Request.Builder();

                requestBuilder.url(downloadUrl);
                Request request = requestBuilder.build();
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

                clientBuilder.addInterceptor(new Interceptor() {

                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // An application interceptor wraps the real body, so every byte that
                        // onResponse reads through byteStream is reported to the listener below.
                        Response originalResponse = chain.proceed(chain.request());
                        Response.Builder builder = originalResponse.newBuilder();
                        builder.body(new ProgressRequestBody(originalResponse.body(), new ProgressListener() {
                            @Override
                            public void onProgressChanged(long totalBytesRead, long contentLength) {
                                // For example, 512000 of 2048000 bytes gives 25. An unknown length
                                // (-1) gives 0, and multiplying in long keeps large files from
                                // overflowing.
                                int progress = contentLength > 0 ? (int) (100 * totalBytesRead / contentLength) : 0;
                                progressBar.setProgress(progress);
                            }

                            @Override
                            public void onStart() {
                                // The button stays disabled while the body is read;
                                // resetDownloadState turns it back on and restores its text.
                                btnUpdate.setEnabled(false);
                                btnUpdate.setText(R.string.yb_update_apk_btn_contenting);
                            }

                            @Override
                            public void onComplete() {
                                // an error body ends too: the installer starts from onResult on success only
                            }

                        }));
                        return builder.build();
                    }
                });

                // Only the connect timeout is set to 5 seconds; reads keep the client's default
                // timeout.
                clientBuilder.retryOnConnectionFailure(true);

                clientBuilder.connectTimeout(5, TimeUnit.SECONDS);

                // A new client is built for every download, so the progress interceptor applies to
                // this call only.
                downloadCall = clientBuilder.build().newCall(request);
                downloadCall.enqueue(new HttpCallback() {

                    @Override
                    public void onResult(int code, String msg, String body) {
                        // Any 2xx code counts as success; HTTP_MULT_CHOICE is 300, the first code
                        // excluded.
                        if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
                            Log.i(UpdateApkActivity.class.getSimpleName(), "OkHttp response is successful. Code is: " + code);
                            installApk();
                        } else {
                            Log.i(UpdateApkActivity.class.getSimpleName(), "OkHttp response is not successful. Code is: " + code);
                            // A 408 gets the network-failure toast, and other codes get the
                            // generic download-failure toast.
                            if (code == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                                showShortToast(R.string.yb_net_connect_failure_toast);
                            } else {
                                showShortToast(R.string.yb_upload_apk_failed_toast);
                            }
                        }
                        // Runs after every result, so the button works again whether or not the
                        // install started.
                        resetDownloadState();
                    }

                    @Override
                    public void onError() {
                        // A call cancelled through cancelOrExit ends here silently; only real
                        // failures show a toast.
                        if (!downloadCall.isCanceled()) {
                            showShortToast(R.string.yb_upload_apk_failed_toast);
                        }
                        resetDownloadState();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            Log.v(UpdateApkActivity.class.getSimpleName(), "the request was successfully received, understood, and accepted.");
                            // On success the body is written to disk first, and only then is the
                            // response passed to HttpCallback, so the file is complete before
                            // onResult can install it.
                            File outputFile = new File(apkPath);
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                            InputStream is = null;
                            FileOutputStream fos = null;
                            // The body is copied in 1 KB chunks; each read goes through the
                            // wrapped body and moves the progress bar.
                            byte[] buff = new byte[1024];
                            int len = 0;
                            try {
                                is = response.body().byteStream();
                                fos = new FileOutputStream(outputFile);
                                while ((len = is.read(buff)) != -1) {
                                    fos.write(buff, 0, len);
                                }
                                super.onResponse(call, response);
                            } catch (IOException e) {
                                Logger.logException(e);
                                // A write or read failure during the copy takes the same onFailure
                                // path as a network failure.
                                onFailure(call, e);
                            } finally {
                                // Both streams are closed on success and on failure; close errors
                                // propagate from onResponse.
                                if (fos != null) {
                                    fos.close();
                                }
                                if (is != null) {
                                    is.close();
                                }
                            }
                        } else {
                            // A non-2xx body is never written to disk and goes straight to
                            // HttpCallback.
                            super.onResponse(call, response);
                        }
                    }
                });
            } else {
                showShortToast(R.string.yb_upload_apk_failed_toast);
            }
        }
    }

    /**
     * start install apk
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //设置intent的data和Type属性
        intent.setDataAndType(FileUtils.getFileUri(this, new File(apkPath)),"application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        // finish current for install
        finish();
    }

    /**
     * reset downloaded state
     */
    private void resetDownloadState() {
        btnUpdate.setEnabled(true);
        btnUpdate.setText(R.string.yb_update_apk_btn_content);
        progressBar.setProgress(0);
        // Clearing the call lets the next tap start a new download and turns off the back
        // confirmation.
        downloadCall = null;
    }

}
