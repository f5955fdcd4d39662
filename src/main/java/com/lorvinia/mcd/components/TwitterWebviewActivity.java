/*
 * Hosts a WebView that opens the URL from the launching intent's "TW_URL" extra, with
 * TwitterWebViewClient closing this activity once the callback arrives.
 */
package com.lorvinia.mcd.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.lorvinia.android.mcdonalds.R;

public class TwitterWebviewActivity extends Activity {

    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_webview);
        intent = getIntent();
        // The launching intent must carry extras, because getExtras returns null otherwise and the
        // lookup below fails.
        Bundle extras = intent.getExtras();
        String twUrl = (String) extras.get("TW_URL");
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new TwitterWebViewClient(this));
        webView.loadUrl(twUrl);
    }
}
