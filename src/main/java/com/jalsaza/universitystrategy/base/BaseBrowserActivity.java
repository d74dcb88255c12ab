/*
 * Gives browser screens one setup call that configures a WebView's settings and installs a
 * MyWebViewClient carrying an optional page callback. The one-argument form passes no callback.
 */
package com.jalsaza.universitystrategy.base;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalsaza.universitystrategy.listener.OnStringListener;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.MyWebViewClient;

/**
 * 带网页的页面：统一设置WebView并挂上H5的JS桥
 */
public abstract class BaseBrowserActivity extends BaseLoadActivity {

    protected void initWebView(WebView webView) {
        initWebView(webView, null);
    }

    /**
     * @param listener 页面加载完成或出错时回调页面地址，可为null
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView(WebView webView, OnStringListener listener) {
        WebSettings settings = webView.getSettings();
        // Page text defaults to UTF-8. JavaScript and DOM storage are turned on, and wide viewport
        // with overview mode fits wide pages to the screen width.
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // The current user agent is passed to AppUtils.appendUserAgent, and its result is
        // installed.
        settings.setUserAgentString(AppUtils.appendUserAgent(settings.getUserAgentString()));
        MyWebViewClient client = new MyWebViewClient(webView);
        // The listener may be null, as the one-argument overload passes.
        client.setOnBrowserCallback(listener);
        webView.setWebViewClient(client);
    }
}
