/*
 * Shows one message's web page. It asks the server for the message by the id passed in the intent,
 * then loads the returned URL into a WebView. After each page finishes, two JavaScript calls
 * report back to Java: one sends the page HTML to JsSourceBridge, which fills imageUrls with image
 * sources, and one makes every img click call ImageClickBridge, which opens a photo preview at
 * that image's place in the list. A connectivity receiver, registered only between onResume and
 * onPause, retries the request when a network returns and no message has loaded yet. A second
 * WebView shows a bundled error page whenever the latest page load reported an error.
 */
package com.zenvator.humanities.ui.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.request.HttpRequestTask;
import app.util.ListUtils;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.activity.ActivityLoader;
import com.zenvator.humanities.model.MsgBean;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

import org.jsoup.select.Elements;

import java.util.ArrayList;

public class MsgInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown when there is no network at start. Tapping it repeats the message request, and a
     * successful request hides it again.
     */
    private View retryView;
    private WebView contentView, errorView;
    private ImageView backButton;

    /** 消息id */
    private String activityId;
    /** 是否加载失败 */
    private boolean loadFailed;
    /** 是否要等待网络连接 */
    private boolean waitingNetwork;
    /**
     * Stays null until the first request succeeds. The network receiver checks for null to decide
     * whether a retry is still needed.
     */
    private MsgBean msgInfo;
    /** 图片集合 */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /** 网络连接监听 */
    private IntentFilter networkFilter = new IntentFilter();
    /**
     * The waiting flag is set only when no active network is reported. A later broadcast with an
     * available network then reloads, but only while msgInfo is still null, so a message that has
     * loaded is never fetched again. A network that is active but not available leaves the flag
     * unchanged.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo netInfo = manager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    if (waitingNetwork && msgInfo == null) {
                        loadMsgInfo();
                    }
                    waitingNetwork = false;
                } else if (netInfo == null) {
                    waitingNetwork = true;
                }
            }
        }
    };

    /**
     * Must run before any URL loads into the view, because it installs both JavaScript bridges and
     * the client whose callbacks drive loadFailed and the error view. The bridge names
     * imageListener and local_obj must match the window.* names in the scripts injected in
     * onPageFinished.
     */
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);// 设置运行JS支持
        // 不允许访问本地文件
        webSettings.setAllowFileAccess(false);
        //设置支持DOM storage API
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // From API 21, cookie acceptance is set per WebView and third-party cookies are allowed.
        // Earlier versions only switch cookies on globally.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        webView.addJavascriptInterface(new ImageClickBridge(), "imageListener");
        webView.addJavascriptInterface(new JsSourceBridge(), "local_obj");
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.setVisibility(View.VISIBLE);
                // Wraps the html element's inner HTML in head tags and passes it to
                // JsSourceBridge.showSource, so imageUrls is rebuilt after every finished page.
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                // Sets an onclick on each img that exists at this moment, and each one reports its
                // src to ImageClickBridge. Images added to the page later get no handler.
                view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.imageListener.startShowImageActivity(this.src);      }  }})()");
                // loadFailed is reset in onPageStarted and set by onReceivedError during this
                // load, so the error page covers the content only when the current load failed.
                errorView.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load. No error is allowed through.
                handler.cancel();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_msg_info;
    }

    /**
     * Each call creates a new loader that shows a dialog. On success it hides the retry view,
     * stores the message and loads its URL into contentView. On failure it shows the server
     * message as a toast, and failure code 2002 also closes the screen.
     */
    private void loadMsgInfo() {
        ActivityLoader loader = new ActivityLoader(this);
        loader.setActivityId(activityId);
        loader.setResultListener(new HttpRequestTask.ResultListener<MsgBean>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showShortToast(msg);
                if (failureCode == 2002) {
                    finish();
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, MsgBean result) {
                retryView.setVisibility(View.GONE);
                msgInfo = result;
                contentView.loadUrl(msgInfo.getUrl());
            }
        });
        loader.executeWithDialog(true);
    }

    @Override
    protected void setListeners() {
        retryView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        activityId = getIntent().getStringExtra("activityId");
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // With no network at start, the retry view is shown instead. waitingNetwork is not set
        // here, so an automatic retry depends on the receiver first seeing no active network.
        if (ListUtils.isNetworkAvailable(this)) {
            loadMsgInfo();
        } else {
            retryView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            setStatusBarColor(android.R.color.transparent);
            setStatusBarLightMode(true);
        }
        retryView = findViewById(R.id.retryView);
        contentView = findViewById(R.id.contentView);
        errorView = findViewById(R.id.errorView);
        // The error page is loaded once here. After that it is only shown or hidden.
        errorView.loadUrl("file:///android_asset/err_404.html");
        backButton = findViewById(R.id.backButton);

        configureWebView(contentView);
    }

    @Override
    public void onBackPressed() {
        //返回键过滤
        if (contentView.canGoBack()) {
            // The back key steps back through web history first. The activity closes only when
            // contentView has no earlier page.
            contentView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == retryView) {
            loadMsgInfo();
        } else if (v == backButton) {
            onBackPressed();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so connectivity changes that happen while the
        // screen is paused are not seen.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, networkFilter);
    }

    private class JsSourceBridge {

        @JavascriptInterface
        public void showSource(String html) {
            // Only img elements inside div.answer are collected, in document order. Images
            // elsewhere on the page do not open the preview. Each finished load fills the list anew.
            Elements elements = org.jsoup.Jsoup.parse(html).select("div.answer").select("img");
            imageUrls.clear();
            for (int i = 0; i < elements.size(); i ++) {
                imageUrls.add(elements.get(i).attr("src"));
            }
        }
    }

    /** 图片点击事件接口 */
    private class ImageClickBridge {

        @JavascriptInterface
        public void startShowImageActivity(String url) {
            // Clicks on images not in imageUrls, such as those outside div.answer, are ignored.
            // indexOf returns the first match, so for the list [a, b, a] a click on either a opens
            // the preview at index 0.
            int index = imageUrls.indexOf(url);
            if (index == -1) {
                return;
            }
            PhotoPreviewIntent intent = new PhotoPreviewIntent(MsgInfoActivity.this);
            // The preview receives the whole list and starts paging at the clicked image's index.
            intent.setPhotoPaths(imageUrls);
            intent.setCurrentItem(index);
            intent.setPreviewMode(true);
            startActivity(intent);
        }
    }
}
