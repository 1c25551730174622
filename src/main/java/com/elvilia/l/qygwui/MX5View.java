/*
 * Creates a new X5 WebView on each call and keeps the latest one for loadUrl, so makeX5WebView
 * must come first. The returned view is what the overlay places in its page holder.
 */
package com.elvilia.l.qygwui;

import android.app.Activity;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Tencent's X5 WebView for QygWui's overlay when useX5WebView is set: JavaScript on, links open
 * inside it, and X5JsInterface reachable from page script.
 */
public class MX5View {

    private WebView webView;

    public ViewGroup makeX5WebView(Activity activity) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // The X5 SDK's own WebViewClient keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new X5JsInterface(), "X5JsInterface");
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
