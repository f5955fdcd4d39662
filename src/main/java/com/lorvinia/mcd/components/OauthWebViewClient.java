/*
 * Watches WebView navigation for the OAuth redirect. A URL beginning with redirectPrefix is
 * returned whole in the "oauth_response" extra with RESULT_OK, and the activity finishes.
 * Returning true stops the WebView from loading that URL, while false lets every other URL load
 * normally.
 */
package com.lorvinia.mcd.components;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class OauthWebViewClient extends WebViewClient {

    final String redirectPrefix;
    final OauthLoginActivity activity;

    OauthWebViewClient(OauthLoginActivity activity, String redirectPrefix) {
        this.activity = activity;
        this.redirectPrefix = redirectPrefix;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(redirectPrefix)) {

            Intent result = new Intent();

            result.putExtra("oauth_response", url);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();

            return true;
        }

        return false;
    }
}
