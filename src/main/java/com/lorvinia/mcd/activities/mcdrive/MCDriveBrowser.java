/*
 * Shows the URL passed as the "url" intent extra in an in-app WebView, with JavaScript and
 * automatic image loading turned on. The back button steps through the page history before leaving
 * the screen.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MCDriveBrowser extends com.lorvinia.mcd.activities.base.BaseActivity {
    /**
     * Created in onCreate; onBackPressed relies on it having been set there.
     */
    private WebView webView = null;

    /**
     * Navigates back inside the web view while it has history.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Callers must supply a "url" extra, because getExtras returns null for an intent that
        // carries no extras.
        String url = extras.getString("url");
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        webView.setLongClickable(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new BrowserUrlClient(this));
        webView.loadUrl(url);
        addMainContent(webView);
        bindBottomButtons();
    }
}
