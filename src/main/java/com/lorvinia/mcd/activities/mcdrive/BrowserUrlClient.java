package com.lorvinia.mcd.activities.mcdrive;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Sends "comingsoon" links to an outside app; a failed page gets BrowserErrorClient's image.
 */
class BrowserUrlClient extends BrowserErrorClient {

    BrowserUrlClient(MCDriveBrowser browser) {
        super(browser);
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
