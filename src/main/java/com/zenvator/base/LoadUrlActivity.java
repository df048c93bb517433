/*
 * Shows either a URL or an inline HTML string, both taken from the launching intent, in a
 * RefreshWebView. initData reads the title, url and htmlData extras and passes them to
 * loadContent. The listener set in setListeners keeps the progress bar in sync, fills in a missing
 * title from the page, and lets shouldOverrideUrl hand certain payment URLs to another app. Back
 * steps through the web history before leaving the screen.
 */
package com.zenvator.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import app.util.Logger;

import com.zenvator.library.R;
import com.zenvator.widget.RefreshWebView;

/**
 * load url content
 */
public class LoadUrlActivity extends BaseActivity {

    private RefreshWebView webView;
    private ProgressBar progressBar;
    private View titleBar;
    /**
     * Title from the caller; when it is empty, the first page title received replaces it and is
     * then kept for later pages.
     */
    private String title;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void setListeners() {
        webView.setOnRefreshWebListener(new RefreshWebView.RefreshWebListener() {

            @Override
            public boolean shouldOverrideUrl(String url) {
                return LoadUrlActivity.this.shouldOverrideUrl(url);
            }

            @Override
            public void onReceivedTitle(String newTitle) {
                if (TextUtils.isEmpty(title)) {
                    title = newTitle;
                    setTitleWithBack(title, true);
                }
            }

            @Override
            public void onRefreshStateChanged(boolean isRefreshing, boolean isLoadingMore) {

            }

            @Override
            public void onProgressChanged(int progress) {
                // Only progress 100 hides the bar; any lower value shows it again, so loading a
                // new page brings it back.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_load_url;
    }

    @Override
    protected void initData() {
        Intent it = getIntent();
        title = it.getStringExtra("title");
        loadContent(title, it.getStringExtra("url"), it.getStringExtra("htmlData"));
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.refresh_webview);
        progressBar = findViewById(R.id.pb_loading);
        titleBar = findViewById(R.id.title_bar);
    }

    /**
     * 处理微信支付回调
     */
    protected boolean shouldOverrideUrl(String url) {
        // URLs with these prefixes are opened by another app through ACTION_VIEW, and true tells
        // the web view not to load them itself. If no app can take the intent, the exception is
        // logged and false lets the web view try the URL.
        if (url.startsWith("weixin://wap/pay?") || url.startsWith("http://weixin/wap/pay") || url.startsWith("https://wx.tenpay.com")) {
            try {
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse(url));
                startActivity(it);
                return true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return false;
    }

    protected void loadContent(String title, String url, String htmlData) {
        setTitleWithBack(title, true);
        // htmlData wins when both extras are set. Inline HTML hides the title bar, forces
        // landscape, and loads with a null base URL; otherwise the url is loaded as given.
        if (TextUtils.isEmpty(htmlData)) {
            Logger.logInfo(LoadUrlActivity.class.getSimpleName(), "==url=" + url);
            webView.loadUrl(url);
        } else {
            Logger.logInfo(LoadUrlActivity.class.getSimpleName(), "==htmlData=" + htmlData);
            titleBar.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous web page while there is history, and closes the screen only
        // from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after super.onDestroy so nothing holds it once the activity is
        // gone.
        webView.destroy();
    }

}
