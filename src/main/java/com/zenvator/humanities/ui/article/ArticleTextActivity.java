/*
 * Shows one article in a WebView, lets the user pride it once, and toggles whether it is stored.
 * initData reads the article id from the intent and fetches the detail, whose URL then goes into
 * the WebView. When offline, a loading view waits for a tap, and a connectivity receiver, active
 * between onResume and onPause, retries once the network returns. After each page load, injected
 * scripts hand the page markup to one JavaScript bridge that collects image URLs, and wire every
 * image to another bridge that opens a swipeable preview.
 */
package com.zenvator.humanities.ui.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.request.HttpRequestTask;
import app.util.ListUtils;
import app.util.NumberFormatter;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.api.article.ArticleDetailRequest;
import com.zenvator.humanities.api.article.PrideArticleRequest;
import com.zenvator.humanities.api.article.StoreArticleRequest;
import com.zenvator.humanities.model.Article;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.widget.CheckedLinearLayout;

import org.jsoup.select.Elements;

import java.util.ArrayList;

/**
 * 文章
 */

public class ArticleTextActivity extends BaseActivity implements View.OnClickListener {

    private View loadingView;
    private WebView webView;
    private WebView errorWebView;
    private ImageView backButton;
    private TextView prideCountView;
    private CheckedLinearLayout prideLayout;
    private TextView prideHintView;
    private CheckedLinearLayout storeLayout;

    private String articleId;
    private Article article;
    /**
     * Set by onReceivedError and cleared at each page start, so onPageFinished sees only errors
     * from the latest load.
     */
    private boolean pageError;//页面加载错误
    /**
     * Set only when the active network info is null. A later available network then triggers
     * loadArticle if no article has arrived yet.
     */
    private boolean networkWasDown;//网络曾经是否断开过

    /**
     * Written by HtmlSourceBridge and read by ImageClickBridge. Its order becomes the preview's
     * page order.
     */
    private ArrayList<String> imageUrls = new ArrayList<>(); //图片链接列表
    /**
     * Gets CONNECTIVITY_ACTION in initData, before onResume registers the receiver with it.
     */
    private IntentFilter networkFilter = new IntentFilter();
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(CONNECTIVITY_SERVICE);
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                // A network that exists but is unavailable neither sets nor clears the flag; only
                // a null network marks the connection as down.
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    if (networkInfo == null) {
                        networkWasDown = true;
                    }
                } else {
                    // Reloads only after a recorded outage and while no article has arrived, so a
                    // reconnect after a successful load does nothing.
                    if (networkWasDown && article == null) {
                        loadArticle();
                    }
                    networkWasDown = false;
                }
            }
        }
    };

    private void loadArticle() {
        ArticleDetailRequest request = new ArticleDetailRequest(this);
        request.setArticleId(articleId);
        request.setResultListener(new HttpRequestTask.ResultListener<Article>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showShortToast(msg);
                // Failure code 2002 closes the screen. Any other failure only shows the message
                // and leaves the views as they were.
                if (failureCode == 2002) {
                    finish();
                }
            }

            @Override
            public void onSuccess(String sysTime, String msg, Article result) {
                // The pride and store controls are filled and shown here, once the article is
                // known.
                loadingView.setVisibility(View.GONE);
                article = result;
                webView.loadUrl(article.getUrl());
                prideCountView.setText(NumberFormatter.format(article.getPrideCount()));
                prideLayout.setChecked(article.isPride());
                prideLayout.setVisibility(View.VISIBLE);
                storeLayout.setChecked(article.isStore());
                storeLayout.setVisibility(View.VISIBLE);
            }
        });
        request.executeWithDialog(true);
    }

    private void showPrideAnimation() {
        AnimationSet animationSet;
        // Start offset of the hint. Example: a 120 px layout with a 40 px hint starts the hint 80
        // px lower. It then slides up to 0 while fading from 1 to 0 over 1000 ms, and is hidden
        // when the animation ends.
        float height = prideLayout.getMeasuredHeight() - prideHintView.getMeasuredHeight();
        prideHintView.setVisibility(View.VISIBLE);
        animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, height, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(1000);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                prideHintView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        prideHintView.startAnimation(animationSet);
    }

    /**
     * WebView基础设置
     */
    private void setupWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//启用js
        webSettings.setAllowFileAccess(false);//启用或禁止WebView访问文件数据
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, mixed HTTP content on HTTPS pages is handled in compatibility
            // mode.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 配置Cookie
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie control exists only from API 21; older versions just accept
            // cookies.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }

        // The names imageListener and local_obj must match the window objects called by the
        // scripts in onPageFinished.
        webView.addJavascriptInterface(new ImageClickBridge(), "imageListener");
        webView.addJavascriptInterface(new HtmlSourceBridge(), "local_obj");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset here so an error from an earlier load does not keep the error page
                // visible.
                pageError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.setVisibility(View.VISIBLE);
                // Passes the html element's inner markup, wrapped in head tags, to
                // HtmlSourceBridge so imageUrls is rebuilt for this page.
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                // Sets an onclick on every img present at this moment, forwarding its src to
                // ImageClickBridge. Images added to the page later get no handler.
                view.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++)  " +
                        "{    " +
                        "objs[i].onclick=function()      {          " +
                        "window.imageListener.startShowImageActivity(this.src);      " +
                        "}  " +
                        "}" +
                        "})()");
                // The preloaded error page is shown over the article when any error was reported
                // during this load.
                errorWebView.setVisibility(pageError ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pageError = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of letting it proceed.
                handler.cancel();
            }
        });
    }

    @Override
    protected void setListeners() {
        loadingView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        prideLayout.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        articleId = getIntent().getStringExtra("articleId");
        // The article is recorded in the history before it is fetched, even if the fetch later
        // fails.
        getSessionStore().addArticleHistory(articleId);
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (ListUtils.isNetworkAvailable(this)) {
            loadArticle();
        } else {
            // When offline at start, the loading view is shown. Either a tap on it or the
            // receiver's reconnect path calls loadArticle.
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarColor(android.R.color.transparent);
            setStatusBarLightMode(true);
        }
        loadingView = findViewById(R.id.view_loading);
        webView = findViewById(R.id.web_view);
        errorWebView = findViewById(R.id.web_view_error);
        // The error page is loaded from assets once and only toggled visible later. setupWebView
        // is applied to the main WebView only.
        errorWebView.loadUrl("file:///android_asset/err_404.html");
        backButton = findViewById(R.id.image_back);
        prideLayout = findViewById(R.id.layout_clicked);
        prideCountView = findViewById(R.id.text_count);
        storeLayout = findViewById(R.id.layout_store);
        prideHintView = findViewById(R.id.text_pride_hint);
        setupWebView(webView);
    }

    @Override
    protected int getLayoutId() {
        return 2131492894;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and leaves the screen only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loadingView) {
            loadArticle();
        } else if (v == backButton) {
            onBackPressed();
        } else if (v == prideLayout) {
            if (!ListUtils.isNetworkAvailable(this)) {
                showShortToast(2131689942);
                return;
            }
            // Pride is one-way: once set, tapping again sends no request.
            if (article.isPride()) {
                return;
            }
            PrideArticleRequest request = new PrideArticleRequest(this);
            request.setArticleId(articleId);
            request.setResultListener(new HttpRequestTask.ResultListener<Void>() {
                @Override
                public void onFailure(String sysTime, String msg, int failureCode) {
                    showShortToast(msg);
                    if (failureCode == 2002) {
                        finish();
                    }
                }

                @Override
                public void onSuccess(String sysTime, String msg, Void result) {
                    article.setPride(true);
                    // The count is updated locally without refetching, e.g. 41 becomes 42 before
                    // formatting.
                    article.setPrideCount(article.getPrideCount() + 1);
                    prideCountView.setText(NumberFormatter.format(article.getPrideCount()));
                    prideLayout.setChecked(true);
                    showPrideAnimation();
                }
            });
            request.executeWithDialog(true);
        } else if (v == storeLayout) {
            if (!ListUtils.isNetworkAvailable(this)) {
                showShortToast(2131689942);
                return;
            }
            // Captured at tap time, so success sets the opposite of the state the request was
            // built from.
            final boolean isStored = article.isStore();
            StoreArticleRequest request = new StoreArticleRequest(this);
            request.setArticleStore(articleId, !isStored);
            request.setResultListener(new HttpRequestTask.ResultListener<Void>() {
                @Override
                public void onFailure(String sysTime, String msg, int failureCode) {
                    showShortToast(msg);
                    if (failureCode == 2002) {
                        finish();
                    }
                }

                @Override
                public void onSuccess(String sysTime, String msg, Void result) {
                    showShortToast(msg);
                    article.setStore(!isStored);
                    storeLayout.setChecked(!isStored);
                    // change=true makes ArticleMyStoreActivity reload its list when this screen
                    // returns.
                    setResult(RESULT_OK, new Intent().putExtra("change", true));
                }
            });
            request.executeWithDialog(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, so connectivity changes are handled only while the screen is in
        // front.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(networkReceiver, networkFilter);
    }

    /**
     * Fills imageUrls from img elements under "div.answer", anew for each finished load.
     */
    private class HtmlSourceBridge {

        @JavascriptInterface
        public void showSource(String html) {
            // Only images inside div.answer are collected, so a tap on any other image finds no
            // index and is ignored.
            Elements elements = org.jsoup.Jsoup.parse(html).select("div.answer").select("img");
            imageUrls.clear();
            for (int index = 0; index < elements.size(); index++) {
                // The raw src attribute is stored, and the tapped URL must equal it exactly for a
                // preview to open.
                imageUrls.add(elements.get(index).attr("src"));
            }
        }
    }

    private class ImageClickBridge {

        @JavascriptInterface
        public void startShowImageActivity(String imageUrl) {
            int index = imageUrls.indexOf(imageUrl);
            if (index == -1) {
                return;
            }
            PhotoPreviewIntent intent = new PhotoPreviewIntent(ArticleTextActivity.this);
            // Passing the whole list plus the tapped index lets the preview open on this image and
            // page through the rest.
            intent.setPhotoPaths(imageUrls);
            intent.setCurrentItem(index);
            intent.setPreviewMode(true);
            startActivity(intent);
        }
    }
}
