/*
 * Creates a new WebView on each call and keeps the latest one, which loadUrl then drives.
 * makeWebView must run before loadUrl, or the field is still null.
 */
package com.elvilia.l.qygwui;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The system WebView for QygWui's overlay: JavaScript on, links open inside it, and JsInterface
 * reachable from page script.
 */
public class DefWebView {

    private WebView webView;

    public ViewGroup makeWebView(Activity activity) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsInterface(), "JsInterface");
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
