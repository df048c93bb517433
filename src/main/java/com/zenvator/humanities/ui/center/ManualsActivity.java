/*
 * Shows the user manual bundled in the app assets in a WebView with JavaScript on, under a fixed
 * title, and destroys the WebView when the activity is destroyed.
 */
package com.zenvator.humanities.ui.center;

import android.webkit.WebView;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;

public class ManualsActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manuals;
    }

    @Override
    protected void initData() {
        setTitleWithBack("使用手册", true);
        // webView is only assigned in initViews, so initViews must run before this.
        webView.loadUrl("file:///android_asset/word/index.html");
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.web_view);
        // JavaScript is turned on so the bundled manual page can run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the superclass cleanup, when the activity is finished
        // with it.
        webView.destroy();
    }
}
