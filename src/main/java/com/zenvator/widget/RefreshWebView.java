/*
 * Routes WebView callbacks to one RefreshWebListener: URL overrides, page start and finish as a
 * refreshing on/off signal, and title and progress from the chrome client. setOnRefreshWebListener
 * installs both clients at once. It therefore replaces any client set earlier, and a client set
 * afterwards cuts the listener off from those callbacks.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports its page title, load progress, loading state and link taps to one
 * listener.
 */
public class RefreshWebView extends WebView {

    public interface RefreshWebListener {
        /**
         * @return true when the url was handled and must not be loaded here
         */
        boolean shouldOverrideUrl(String url);

        void onReceivedTitle(String newTitle);

        void onRefreshStateChanged(boolean isRefreshing, boolean isLoadingMore);

        void onProgressChanged(int progress);
    }

    public RefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshWebListener(final RefreshWebListener listener) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The listener's answer is returned as is, so true stops the WebView from loading
                // the URL itself.
                return listener.shouldOverrideUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The second argument is always false here; only page loads drive the refresh
                // state.
                listener.onRefreshStateChanged(true, false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                listener.onRefreshStateChanged(false, false);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                listener.onReceivedTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress is passed on as the chrome client reports it, from 0 to 100.
                listener.onProgressChanged(newProgress);
            }
        });
    }
}
