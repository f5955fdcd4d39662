/*
 * In onCreate, builds a WebView with JavaScript enabled, loads the address from getPageUrl, adds
 * the view as main content and binds the bottom buttons. Subclasses change only getPageUrl. Back
 * presses step through the web history before leaving the activity.
 */
package com.lorvinia.mcd.activities.webview;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvinia.mcd.activities.base.BaseActivity;

/**
 * In-app browser for the URL given in the "url" intent extra.
 */
public class BrowserActivity extends BaseActivity {
    protected WebView webView = null;

    /**
     * The page to open; the caller must supply the "url" extra.
     */
    protected String getPageUrl() {
        // getExtras returns null when the intent has no extras, so a missing bundle throws here; a
        // bundle without "url" gives null.
        return getIntent().getExtras().getString("url");
    }

    /**
     * Navigates back inside the web view while it has history.
     */
    @Override
    public void onBackPressed() {
        // webView is assigned in onCreate, which runs before any back press can arrive.
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        // Links open inside this web view.
        webView.setWebViewClient(new WebViewClient());
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.loadUrl(getPageUrl());
        addMainContent(webView);
        bindBottomButtons();
    }
}
