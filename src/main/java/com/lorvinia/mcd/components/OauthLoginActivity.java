/*
 * Activity whose only content is a WebView. It reads both extras in onCreate and gives this
 * activity and the callback prefix to OauthWebViewClient, which watches the page loads for that
 * prefix.
 */
package com.lorvinia.mcd.components;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Web sign-in page: loads the "OAUTH_URL" extra and returns, through OauthWebViewClient, the
 * first URL that starts with the "CALLBACK_URL" extra. Backing out gives RESULT_CANCELED.
 */
public class OauthLoginActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are required. With no extras at all, getExtras returns null and the next
        // step throws.
        Bundle extras = getIntent().getExtras();

        WebView webView = new WebView(this);
        setContentView(webView);
        // Set before loadUrl so a redirect on the first load is caught too.
        webView.setWebViewClient(new OauthWebViewClient(this, extras.getString("CALLBACK_URL")));
        webView.loadUrl(extras.getString("OAUTH_URL"));
    }
}
