/*
 * Intercepts navigation to any URL containing the app's Twitter callback scheme, passes the parsed
 * Uri to TwitterManager's handleCallback and finishes the activity. Returning true stops the
 * WebView from loading it; other URLs load normally.
 */
package com.lorvinia.mcd.components;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.TwitterManager;

class TwitterWebViewClient extends WebViewClient {

    final TwitterWebviewActivity activity;

    TwitterWebViewClient(TwitterWebviewActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.contains("mcd-sxte-twitter-android:///")) {

            Uri uri = Uri.parse(url);
            TwitterManager.getInstance().handleCallback(uri);

            activity.finish();

            return true;
        }

        return false;
    }
}
