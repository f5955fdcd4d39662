/*
 * Hosts the summer days page in a WebView built in code and exposes SummerJsBridge to its scripts
 * as "AndroidBridge". Page requests come in through the bridge, which calls resolveSummerdays or
 * sendEmptyResult. These pick a value and pass it with the request's promise object to
 * bridge.sendCallback, which queues the script on the UI thread. Results returned by another
 * activity under request code 12401 go back the same way. When no token exists and login is
 * required, the activity opens the login screen and finishes itself.
 */
package com.lorvinia.mcd.activities.summercalendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.mymc.MyMcLogin;
import com.lorvinia.mcd.core.application.AppConstants;

import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;

import org.json.JSONObject;

public class SummerdaysActivity extends BaseActivity {

    private WebView webView;
    private SummerJsBridge bridge;
    ProgressDialog progressDialog;

    // Layout
    RelativeLayout contentLayout = null;

    /**
     * The referral extra names the summer days section. finish() closes this screen, so the
     * pending page request never gets a callback.
     */
    private void openMyMcLogin() {
        Intent intent = new Intent(appContext, MyMcLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MYMC_REFERRAL", MyMcAccount.Section.SUMMERDAYS.toString());
        globalData.launchIntent(appContext, intent);
        finish();
    }

    /**
     * The page receives an empty string as the value, as callback(id,"").
     */
    protected void sendEmptyResult(JSONObject promise) {
        bridge.sendCallback(webView, "", promise);
    }

    /**
     * Tokens are looked up under "mymc-summerdays" first, then under "mymc-ans67123". With neither
     * present, forceLogin chooses between opening the login screen and answering at once.
     */
    protected void resolveSummerdays(boolean forceLogin, JSONObject promise) {

        ProfileManager session = MyMcAccount.getInstance().getSession();

        String token = null;

        if (session.getTokenFor("mymc-summerdays") != null) {
            token = session.getTokenFor("mymc-summerdays");
        } else {
            if (session.getTokenFor("mymc-ans67123") != null) {
                // Reuse ans token
                token = session.getTokenFor("mymc-ans67123");

                // Storing the reused token under the summer days key lets the next call find it at
                // the first step. setSession puts the changed session back on the account.
                session.storeValue("mymc-summerdays", token);
                MyMcAccount.getInstance().setSession(session);
            } else {
                if (forceLogin) {
                    openMyMcLogin();
                    return;
                } else {
                    // The text "null" is sent, so the script is callback(id,"null"): a quoted
                    // string, not a JavaScript null.
                    bridge.sendCallback(webView, "null", promise);
                    return;
                }
            }
        }

        bridge.sendCallback(webView, token, promise);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                // The promise and the result both come from the returned intent's extras. An
                // unreadable promise leaves null, and sendCallback then does nothing.
                case 12401:
                    JSONObject promise = null;
                    try {
                        promise = new JSONObject(intent.getExtras().getString("promise"));
                    } catch (Exception e) {
                        Log.e(AppConstants.AppConfig.TAG.getValue(), "cannot read json");
                    }
                    bridge.sendCallback(webView, intent.getExtras().getString("result"), promise);
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and leaves the activity only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenWidth = displayMetrics.widthPixels;
        overridePendingTransition(0, 0);

        bridge = new SummerJsBridge(this);

        contentLayout = (RelativeLayout) findViewById(R.id.rowMainContent);
        this.webView = new WebView(this);

        // Clearing the cache, disk files included, makes each opening fetch the page again.
        webView.clearCache(true);

        // Scripting bridge
        webView.addJavascriptInterface(bridge, "AndroidBridge");

        // Hardware layers from Lollipop on, software layers on older versions.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);

        // Enable cookies
        CookieManager.getInstance().setAcceptCookie(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The screen width becomes the width of the error placeholder.
        webView.setWebViewClient(new SummerWebViewClient(this, screenWidth));
        contentLayout.addView(webView, new TableRow.LayoutParams(displayMetrics.widthPixels, TableRow.LayoutParams.MATCH_PARENT));
        // JavascriptTask compares origins against this same configured URL, so callbacks run only
        // while the WebView stays on its origin.
        webView.loadUrl(AppConstants.AppConfig.SUMMERDAY_WEBURL.getValue());

        try {

            // The dialog is indeterminate. SummerWebViewClient cancels it when loading reaches
            // full progress.
            progressDialog = ProgressDialog.show(SummerdaysActivity.this,
                    "Caricamento", "Attendere...", true);
        } catch (Exception e) {
            // in case, not important
        }

        // Buttons listeners
        bindBottomButtons();

        // Records the screen view under a fixed name for tracking.
        session.trackScreen("MyMc SummerCalendar WebView");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
