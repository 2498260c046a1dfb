/*
 * Fragment base that reads the page url from its arguments in onCreate and creates its WebView
 * lazily on the first getWebView() call. The WebView has JavaScript and DOM storage enabled and
 * exposes a bridge object under the name framework. It is destroyed and released in onDestroy.
 */
package com.calnolor.framework.core.delegates.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnolor.framework.core.delegates.FrameWorkDelegate;

/**
 * <p>描述：承载 H5 页面的 Fragment 基类。参数 "url" 为页面地址；页面可通过
 * window.framework.event(json) 发送事件，由 EventManager 按 action 分发</p>
 */
public abstract class WebDelegate extends FrameWorkDelegate {

    public static final String ARG_URL = "url";
    private static final String JS_INTERFACE_NAME = "framework";

    private WebView mWebView = null;
    private String mUrl = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString(ARG_URL);
        }
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 首次调用时创建 WebView、挂上 JS 接口并加载 url
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebView getWebView() {
        if (mWebView == null) {
            // Because creation is lazy, getContext() must be non-null, so the first call has to
            // come after the fragment is attached.
            mWebView = new WebView(getContext());
            final WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.addJavascriptInterface(FrameWorkWebInterface.create(this), JS_INTERFACE_NAME);
            // With no url argument the WebView is created blank and nothing is loaded.
            if (mUrl != null) {
                mWebView.loadUrl(mUrl);
            }
        }
        return mWebView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            // Cleared so a later getWebView() call builds a new WebView instead of returning the
            // destroyed one.
            mWebView = null;
        }
    }
}
