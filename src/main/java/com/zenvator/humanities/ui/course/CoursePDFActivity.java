/*
 * Shows one PDF course fetched by CourseRequest for the id in the intent, along with related
 * course files. The user can like it ("pride"), toggle storing it, download the PDF into a cache
 * subfolder, and open it. The downloaded file is named by the MD5 hex of its URL, so a file
 * already at that path shows the open button instead of the download button. Downloading uses a
 * one-off OkHttp client whose interceptor wraps the response body with a progress listener that
 * updates the button and bar, while the callback copies the body to disk. downloadCall holds the
 * running call so back or destroy can cancel it and delete the partial file. In select mode,
 * tapping a related course returns its id and type as the result.
 */
package com.zenvator.humanities.ui.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.crypto.Md5Utils;
import app.request.HttpRequestTask;
import app.net.upload.HttpCallback;

import app.net.upload.progress.ProgressListener;
import app.net.upload.progress.ProgressRequestBody;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.ListUtils;
import app.util.Logger;
import app.util.NumberFormatter;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.zenvator.autolayout.AutoLayoutUtils;
import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.adapter.MenuAdapter;
import com.zenvator.humanities.model.CourseFile;
import com.zenvator.humanities.classroom.CourseRequest;
import com.zenvator.humanities.classroom.PrideRequest;
import com.zenvator.humanities.classroom.StoreRequest;
import com.zenvator.widget.CommonDialog;
import com.zenvator.widget.EmptyLayout;
import com.zenvator.widget.GridSpacingItemDecoration;
import com.zenvator.widget.OnItemClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class CoursePDFActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CoursePDFActivity.class.getSimpleName();
    private View loadingView, contentView;
    private TextView titleView, descView, readCountView, timeView, openButton, downloadButton;
    private View expandButton;
    private ImageView expandIcon;
    private GridView gridView;
    private ItemListAdapter courseAdapter;
    private RecyclerView recyclerView;
    private MenuAdapter actionAdapter;
    private ProgressBar progressBar;

    /**
     * fileUrl, fileName and filePath are set only once the detail loads, so download, open and
     * cancel all depend on a successful loadCourseDetail.
     */
    private String courseId, pdfDir, fileName, filePath, fileUrl;
    private CourseFile course;
    /**
     * changed becomes true after a successful store toggle and is echoed in every result this
     * screen sets. selectMode comes from the "select" extra.
     */
    private boolean changed, selectMode;

    /**
     * Non-null from enqueue until onFinish or resetDownloadState clears it.
     */
    private Call downloadCall;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coure_pdf;
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loading_layout);

        titleView = findViewById(R.id.tv_course_title);
        expandButton = findViewById(R.id.rl_desc_expand);
        expandIcon = findViewById(R.id.iv_desc_expand);
        descView = findViewById(R.id.tv_course_desc);
        readCountView = findViewById(R.id.tv_course_read);
        timeView = findViewById(R.id.tv_course_time);
        contentView = findViewById(R.id.rl_course_desc);
        openButton = findViewById(R.id.tv_pdf_open);
        downloadButton = findViewById(R.id.tv_pdf_download);
        progressBar = findViewById(R.id.progress_horizontal);

        recyclerView = findViewById(R.id.rv_pdf_action);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The decoration gets a span count of 3 and 80 dp of spacing, converted to pixels for this
        // screen.
        int spanCount = 3;
        int spaceWidth = AutoLayoutUtils.dp2px(this, 80);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spaceWidth));
        actionAdapter = new MenuAdapter(this);
        recyclerView.setAdapter(actionAdapter);

        EmptyLayout emptyLayout = findViewById(R.id.el_empty_layout);
        emptyLayout.setEmptyImageVisibility(View.VISIBLE);
        gridView = findViewById(R.id.gv_classroom);
        gridView.setEmptyView(emptyLayout);
        courseAdapter = new ItemListAdapter(this);
        gridView.setAdapter(courseAdapter);

    }

    @Override
    protected void initData() {
        setTitleWithBack("", true);

        // The PDFs live in a "pdf" folder under the app cache directory, which is created here if
        // missing.
        pdfDir = getCacheDir().getAbsolutePath() + File.separator + "pdf";
        File dir = new File(pdfDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = getIntent();
        courseId = intent.getStringExtra("id");
        selectMode = intent.getBooleanExtra("select", false);
        // The history entry is added before the network check, so it is recorded even when
        // offline.
        getSessionStore().addArticleHistory(courseId);
        // When offline, only the loading view is shown. Tapping it calls loadCourseDetail again
        // through onClick.
        if (ListUtils.isNetworkAvailable(this)) {
            loadCourseDetail();
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        expandButton.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        openButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        actionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!ListUtils.isNetworkAvailable(view.getContext())) {
                    showShortToast(R.string.error_net_unavailable);
                    return;
                }
                switch (position) {
                    case 0: { // pride
                        // Liking is one-way. An already liked course returns without a request.
                        if (course.isPride()) {
                            return;
                        }
                        PrideRequest request = new PrideRequest(view.getContext());
                        request.setClassId(courseId);
                        request.setResultListener(new HttpRequestTask.ResultListener<Void>() {
                            @Override
                            public void onSuccess(String sysTime, String msg, Void result) {
                                course.setPride(true);
                                // The count is bumped locally rather than reloaded, so 41 becomes
                                // 42 and the badge shows as liked.
                                int pride = course.getPrideCount() + 1;
                                course.setPrideCount(pride);
                                actionAdapter.setUnreadBadge(pride, true);
                            }

                            @Override
                            public void onFailure(String sysTime, String msg, int failureCode) {
                                showShortToast(msg);
                                // Failure code 2002 closes the screen here, as in the other
                                // request handlers of this class.
                                if (failureCode == 2002) {
                                    finish();
                                }
                            }
                        });
                        request.executeWithDialog(true);
                        break;
                    }
                    case 1: { // store
                        // The current state is captured before the request and StoreRequest
                        // receives the target state. On success the local flag flips from the
                        // captured value, so a stored course becomes unstored and vice versa.
                        boolean isStore = course.isStore();
                        StoreRequest storeRequest = new StoreRequest(view.getContext(), !isStore);
                        storeRequest.setClassId(course.getId());
                        storeRequest.setResultListener(new HttpRequestTask.ResultListener<Void>() {
                            @Override
                            public void onSuccess(String sysTime, String msg, Void result) {
                                showShortToast(msg);
                                course.setStore(!isStore);
                                actionAdapter.setSortChecked(!isStore);
                                // The result is set at once with change=true, so the caller sees
                                // the store change even if the user leaves without further action.
                                changed = true;

                                // callback
                                Intent intent = new Intent();
                                intent.putExtra("change", changed);
                                setResult(RESULT_OK, intent);
                            }

                            @Override
                            public void onFailure(String sysTime, String msg, int failureCode) {
                                showShortToast(msg);
                                if (failureCode == 2002) {
                                    finish();
                                }
                            }
                        });
                        storeRequest.executeWithDialog(true);
                        break;
                    }
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseFile course = (CourseFile) parent.getItemAtPosition(position);
                // Select mode returns the tapped course's id and type plus the changed flag. Both
                // branches then finish this screen.
                if (selectMode) {
                    Intent backIntent = new Intent();
                    backIntent.putExtra("change", changed);
                    backIntent.putExtra("id", course.getId());
                    backIntent.putExtra("fileType", course.getFileType());
                    setResult(RESULT_OK, backIntent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("id", course.getId());
                    // Opening another PDF starts a new instance of this activity, and the current
                    // one finishes.
                    if (course.getFileType() == 1) { // pdf
                        intent.setClass(view.getContext(), CoursePDFActivity.class);
                    } else if (course.getFileType() == 2) { // video
                        intent.setClass(view.getContext(), CourseVideoActivity.class);
                    }
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The download is cancelled before leaving, so the partial file is removed.
        cancelDownload();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        cancelDownload();
        super.onDestroy();
    }

    /**
     * cancel the current PDF download and remove the partial file
     */
    private void cancelDownload() {
        // isExecuted is true once the call is enqueued. Because onFinish and resetDownloadState
        // null the field, a finished download is not deleted here.
        if (downloadCall != null && downloadCall.isExecuted()) {
            downloadCall.cancel();
            File pdfFile = new File(filePath);
            if (pdfFile.exists()) {
                pdfFile.delete();
            }
        }
    }

    /**
     * load course detail
     */

    private void loadCourseDetail() {
        CourseRequest request = new CourseRequest(CoursePDFActivity.this);
        request.setCourseId(courseId);
        request.setResultListener(new HttpRequestTask.ResultListener<CourseFile>() {
            @Override
            public void onSuccess(String sysTime, String msg, final CourseFile course) {
                CoursePDFActivity.this.course = course;
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                titleView.setText(CoursePDFActivity.this.course.getTitle());

                // Ellipsizing is turned off while the text is set so the posted check, which runs
                // after layout, counts the full lines. More than 3 lines shows the expand icon and
                // makes the button clickable, and ellipsizing is then restored.
                descView.setEllipsize(null);
                descView.setText(CoursePDFActivity.this.course.getCourseDesc());
                descView.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isExpand = descView.getLineCount() > 3;
                        expandIcon.setVisibility(isExpand ? View.VISIBLE : View.GONE);
                        expandButton.setClickable(isExpand);
                        descView.setEllipsize(TextUtils.TruncateAt.END);
                    }
                });
                fileUrl = CoursePDFActivity.this.course.getFileUrl();
                // The same URL always maps to the same cached file, so a PDF downloaded on an
                // earlier visit is found again.
                fileName = Md5Utils.md5HexOfString(fileUrl);
                File pdfFile = new File(pdfDir, fileName);
                filePath = pdfFile.getAbsolutePath();
                if (pdfFile.exists()) {
                    downloadButton.setVisibility(View.GONE);
                    openButton.setVisibility(View.VISIBLE);
                } else {
                    downloadButton.setVisibility(View.VISIBLE);
                    String fileSize = FileUtils.formatFileSize(CoursePDFActivity.this, CoursePDFActivity.this.course.getFileSize());
                    downloadButton.setText(getString(R.string.course_pdf_download, fileSize));
                }
                readCountView.setText(getString(R.string.course_read_format, NumberFormatter.format(CoursePDFActivity.this.course.getReadCount())));
                timeView.setText(DateUtils.formatDate(CoursePDFActivity.this.course.getCreateTime()));

                actionAdapter.setUnreadBadge(CoursePDFActivity.this.course.getPrideCount(), CoursePDFActivity.this.course.isPride());
                actionAdapter.setSortChecked(CoursePDFActivity.this.course.isStore());

                // display course list
                courseAdapter.clear();
                // The related list comes from the freshly loaded course and replaces any earlier
                // contents.
                courseAdapter.addAll(course.getList());
            }

            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showShortToast(msg);
                if (failureCode == 2002) {
                    finish();
                }
            }
        });
        request.executeWithDialog(true);
    }

    /**
     * download the PDF file into the cache directory
     */
    private void downloadPdf() {
        // When offline, the button is reset and nothing is requested.
        if (!ListUtils.isNetworkAvailable(this)) {
            resetDownloadState();
            return;
        }
        // The button is disabled so a second tap can't start another call. resetDownloadState
        // enables it again.
        downloadButton.setEnabled(false);
        Request.Builder builder = new Request.Builder();
        builder.url(fileUrl);
        final Request request = builder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The callback receives the response built here, so the stream copied to disk below is the
        // progress-wrapped body.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originResponse = chain.proceed(chain.request());
                Response.Builder responseBuilder = originResponse.newBuilder();
                responseBuilder.body(new ProgressRequestBody(originResponse.body(), new ProgressListener() {
                    public void onFinish() {
                        downloadButton.setVisibility(View.GONE);
                        openButton.setVisibility(View.VISIBLE);
                        downloadCall = null;
                    }

                    @Override
                    public void onProgressChanged(long currentBytes, long totalBytes) {
                        // The product is computed in long before the cast. For example, 512000 of
                        // 2048000 bytes gives 25.
                        int progress = (int) (currentBytes * 100 / totalBytes);
                        progressBar.setProgress(progress);
                        String currText = FileUtils.formatFileSize(CoursePDFActivity.this, currentBytes);
                        String totalText = FileUtils.formatFileSize(CoursePDFActivity.this, totalBytes);
                        downloadButton.setText(currText + "/" + totalText);
                    }

                    @Override
                    public void onComplete() {
                        // onComplete sets the finished text and then calls onFinish, which swaps
                        // in the open button and clears downloadCall so a later cancel keeps the
                        // file.
                        downloadButton.setText(R.string.external_video_download_complete);
                        onFinish();
                    }
                }));
                return responseBuilder.build();
            }
        });
        // The retry setting and the 5-second connect timeout apply only to this one-off client.
        clientBuilder.retryOnConnectionFailure(true);
        clientBuilder.connectTimeout(5L, TimeUnit.SECONDS);

        // The call is stored before it is enqueued so cancelDownload can reach it at any time.
        downloadCall = clientBuilder.build().newCall(request);
        downloadCall.enqueue(new HttpCallback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response goes straight to super, so onResult sees its status code.
                if (response.isSuccessful()) {
                    Log.v(TAG, "the request was successfully received, understood, and accepted.");
                    File destFile = new File(pdfDir, fileName);
                    InputStream inputStream = response.body().byteStream();
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(destFile);
                        // The body is copied in 1 KB chunks until read returns -1.
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                        // The success path runs only after the whole body has been written. A read
                        // or write failure goes to onFailure with the exception instead.
                        super.onResponse(call, response);
                    } catch (IOException e) {
                        Logger.logException(e);
                        onFailure(call, e);
                    } finally {
                        // Both streams are closed in finally whether the copy succeeded or threw.
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                } else {
                    super.onResponse(call, response);
                }
            }

            @Override
            public void onError() {
                // onError deletes whatever part of the file was written, then restores the
                // download button.
                File file = new File(pdfDir, fileName);
                if (file.exists()) {
                    file.delete();
                }
                resetDownloadState();
            }

            @Override
            public void onResult(int statusCode, String statusDesc, String errorMsg) {
                // A 2xx status is only logged. Any other status resets the button so the user can
                // try again.
                if (statusCode >= 200 && statusCode < 300) {
                    //the request was successfully received, understood, and accepted.
                    Log.i(TAG, "OkHttp response is successful. Code is: " + statusCode);
                } else {
                    Log.i(TAG, "OkHttp response is not successful. Code is: " + statusCode);
                    resetDownloadState();
                }
            }
        });
    }

    /**
     * restore the download button and progress bar to their initial state
     */
    private void resetDownloadState() {
        downloadButton.setEnabled(true);
        // The size text is rebuilt from course, so the course detail must already be loaded.
        downloadButton.setText(getString(R.string.course_pdf_download, FileUtils.formatFileSize(this, course.getFileSize())));
        progressBar.setProgress(0);
        downloadCall = null;
    }

    @Override
    public void onClick(View v) {
        if (v == expandButton) {
            // Integer.MAX_VALUE marks the expanded state. Each tap toggles between 3 lines and
            // unlimited and swaps the icon to match.
            int maxLine = descView.getMaxLines();
            boolean collapse = maxLine == Integer.MAX_VALUE;
            expandIcon.setImageResource(collapse ? R.drawable.iv_course_desc_collapse : R.drawable.iv_course_desc_expand);
            descView.setMaxLines(collapse ? 3 : Integer.MAX_VALUE);

        } else if (v == loadingView) {
            loadCourseDetail();
        } else if (v == openButton) {
            // The viewer receives the course title and the cached file path computed during the
            // detail load.
            Intent intent = new Intent(v.getContext(), PDFViewActivity.class);
            intent.putExtra("title", course.getTitle());
            intent.putExtra("path", filePath);
            startActivity(intent);

        } else if (v == downloadButton) {
            // On a mobile network a confirmation dialog appears first, and only the positive
            // button starts the download.
            boolean isMobileNet = ListUtils.isMobileNetwork(this);
            if (isMobileNet) {
                CommonDialog.show(this, getString(R.string.prompt), getString(R.string.download_warning), getString(R.string.cancel), getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    downloadPdf();
                                }
                            }
                        });
            } else {
                downloadPdf();
            }
        }
    }
}
