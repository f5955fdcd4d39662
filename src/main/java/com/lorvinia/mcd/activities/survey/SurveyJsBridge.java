/*
 * Exposed to the survey page as "AndroidBridge". When the page reports its authentication result,
 * the value is not read, and back-press handling is queued on the UI thread.
 */
package com.lorvinia.mcd.activities.survey;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class SurveyJsBridge {

    Activity activity;

    public SurveyJsBridge(Activity context) {
        activity = context;
    }

    /**
     * Receive the survey authentication response and go back
     */
    @JavascriptInterface
    public void responseFromSurveyAuthentication(Boolean isAuthenticated) {

        activity.runOnUiThread(new BackPressRunnable(this));

    }

}
