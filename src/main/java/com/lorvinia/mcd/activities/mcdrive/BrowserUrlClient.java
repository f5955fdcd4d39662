package com.lorvinia.mcd.activities.mcdrive;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends "comingsoon" links to an outside app.
 */
class BrowserUrlClient extends WebViewClient {
    final MCDriveBrowser browser;

    BrowserUrlClient(MCDriveBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.indexOf("http") == -1 || url.indexOf("comingsoon") == -1) {
            return false;
        }
        this.browser.startActivity(new Intent("android.intent.action.VIEW").setData(Uri.parse(url)));
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }
}
