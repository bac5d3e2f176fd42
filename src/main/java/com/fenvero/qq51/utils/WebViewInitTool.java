/*
 * Applies one fixed set of WebSettings to a WebView and attaches a CusWebViewChromeClient bound to
 * the given activity. Call it before loading content so the settings take effect.
 */
package com.fenvero.qq51.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvero.qq51.common.cusview.CusWebViewChromeClient;

/**
 * WebView 通用设置
 */
public class WebViewInitTool {
    @SuppressLint("SetJavaScriptEnabled")
    public static void init(Activity activity, WebView webview) {
        WebSettings webSettings = webview.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(false);
        webSettings.setLoadsImagesAutomatically(true);
        // Multiple windows and JavaScript-opened windows are both enabled, so window requests
        // reach the WebChromeClient set at the end of this method.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Wide viewport and overview mode are off and the layout is single-column, so pages are
        // laid out to the WebView's own width instead of being zoomed out.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webview.setWebChromeClient(new CusWebViewChromeClient(activity));
    }
}
