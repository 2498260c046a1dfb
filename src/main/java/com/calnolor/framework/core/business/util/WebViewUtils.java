package com.calnolor.framework.core.business.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Common settings for the app's in-page web views.
 */
public class WebViewUtils {

    /**
     * Enables JavaScript and DOM storage, fits pages to the view's width and allows zoom without
     * the on-screen zoom buttons. The caller sets its own WebViewClient and WebChromeClient.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebView(Context context, WebView webView) {
        // These settings apply only to the WebView passed in, and every call sets the same values.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Honours the page's viewport meta tag, and overview mode zooms out so the page's width
        // fits the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
    }
}
