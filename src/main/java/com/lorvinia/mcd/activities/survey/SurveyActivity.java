/*
 * Loads a survey page whose URL needs an exchange token fetched first. onCreate builds the
 * WebView, sets request headers on the profiling client and shows a progress dialog. onResume
 * registers for "ProfilingResponse" events and asks for a token, until a page has been loaded.
 * onMessage reads the client's response holder and, for status 200 with an exchange value, loads
 * the configured profile URL with the token in place. Any other reply, or a failing request,
 * cancels the progress dialog and shows an error dialog whose dismissal finishes the activity.
 */
package com.lorvinia.mcd.activities.survey;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.SimpleDialog;
import com.lorvinia.mcd.core.application.AppConstants;

import app.api.ResponseData;
import app.api.request.ProfilingRequest;
import app.events.ListenerRegistry;
import app.events.StringListener;

public class SurveyActivity extends BaseActivity implements StringListener {

    // Client fields
    private ProfilingRequest profilingClient = ProfilingRequest.getInstance();

    private WebView webView;
    ProgressDialog progressDialog;

    // Layout
    RelativeLayout contentLayout = null;

    // Activity status
    private Boolean exchangeDone = false;

    @Override
    protected void onResume() {
        super.onResume();
        // After a page has loaded, exchangeDone skips both the listener registration and a second
        // token request, for example when the user returns from an external browser.
        if (!exchangeDone) {
            ListenerRegistry.register("ProfilingResponse", this);
            try {
                profilingClient.profileLogin(null, "mode-get-nomodal");
            } catch (Exception e) {
                e.printStackTrace();
                // Without a token no reply comes: close the progress and say so.
                progressDialog.cancel();
                SimpleDialog dialog = new SimpleDialog(SurveyActivity.appContext);
                dialog.getDialog().setOnDismissListener(new FinishOnDismissListener(this));
                dialog.showDialog(new String[]{"ATTENZIONE!", "Impossibile caricare il sondaggio"});
            }
        }
    }

    @Override
    public void onMessage(String eventName, String payload) {
        if (eventName.equals("ProfilingResponse")) {

            ResponseData response = profilingClient.getResponseHolder();

            // Check response
            if (response.getValue("status_code").equals(200) && response.getValue("data:exchange") != null) {

                // The token is the string form of whatever value sits under "data:exchange".
                String exchangeToken = response.getValue("data:exchange").toString();

                if (exchangeToken != null) {

                    // Set before loading, so later resumes do not ask for a token again.
                    exchangeDone = true;

                    // Example: a configured URL ending "?t=EXCHANGETOKEN" with token "abc" becomes
                    // "?t=abc". replace swaps every occurrence.
                    String destUrl = AppConstants.AppConfig.PROFILE_WEB_URL.getValue().replace("EXCHANGETOKEN", exchangeToken);

                    webView.loadUrl(destUrl);
                    return;
                }
            }

            // Create Dialog
            progressDialog.cancel();
            // This path runs for a non-200 status, a missing exchange value, or an exchange value
            // whose string form is null.
            SimpleDialog dialog = new SimpleDialog(SurveyActivity.appContext);
            dialog.getDialog().setOnDismissListener(new FinishOnDismissListener(this));

            String[] message = {"ATTENZIONE!", "Impossibile caricare il sondaggio"};
            dialog.showDialog(message);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenWidth = displayMetrics.widthPixels;

        // ADJUST_PAN moves the window so a focused survey field stays visible above the keyboard;
        // the window is not resized.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        overridePendingTransition(0, 0);

        contentLayout = (RelativeLayout) findViewById(R.id.rowMainContent);
        this.webView = new WebView(this);

        // Scripting bridge
        webView.addJavascriptInterface(new SurveyJsBridge(this), "AndroidBridge");

        // The survey WebView always uses a software layer, whatever the platform version.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new SurveyWebViewClient(this, screenWidth));
        contentLayout.addView(webView, new TableRow.LayoutParams(displayMetrics.widthPixels, TableRow.LayoutParams.MATCH_PARENT));
        // Headers are added here, in onCreate, which runs before the token request that onResume
        // sends.
        profilingClient.addAppHeaders(appContext);

        try {
            progressDialog = ProgressDialog.show(SurveyActivity.this,
                    "Caricamento", "Attendere...", true);
        } catch (Exception e) {
            // in case, not important
        }

        // Buttons listeners
        bindBottomButtons();

        // Send tracking data
        session.trackScreen("MyMc Survey WebView");

    }
}
