/*
 * Runs a callback script in the WebView on the UI thread, but only while the page shown has the
 * same scheme, host and port as the configured summer days URL. On newer platform versions the
 * script goes through evaluateJavascript. On older ones it is loaded as a javascript: URL, and
 * only when the promise sets "force_exec" or the WebView is taller than 60% of the screen.
 */
package com.lorvinia.mcd.activities.summercalendar;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.lorvinia.mcd.core.application.AppConstants;

import org.json.JSONObject;

class JavascriptTask implements Runnable {

    final SummerJsBridge bridge;
    final WebView webView;
    final String script;
    final JSONObject promise;

    JavascriptTask(SummerJsBridge bridge, WebView webView, String script, JSONObject promise) {

        this.bridge = bridge;
        this.webView = webView;
        this.script = script;
        this.promise = promise;
    }

    private static boolean isConfiguredOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri expected = Uri.parse(AppConstants.AppConfig.SUMMERDAY_WEBURL.getValue());
        Uri current = Uri.parse(url);
        return expected.getHost() != null && expected.getScheme() != null
                && expected.getHost().equalsIgnoreCase(current.getHost())
                && expected.getScheme().equalsIgnoreCase(current.getScheme())
                && expected.getPort() == current.getPort();
    }

    @Override
    public void run() {

        // getUrl is read when the task runs, not when it was queued, so a page that navigated away
        // in between gets no script.
        if (!isConfiguredOrigin(webView.getUrl())) {
            return;
        }

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(
                    script,
                    null);
        } else {
            int targetHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            // Example: a WebView 1200 px tall on a 1920 px screen gives 0.625, so the script runs.
            // At 1000 px it gives about 0.52, and the script is skipped unless forced.
            float screenPercentage = ((float) webView.getHeight() / (float) targetHeight);

            // optBoolean returns false when the key is absent.
            if (promise.optBoolean("force_exec", false) || screenPercentage > 0.6) {
                // Only when the visible section is large enough
                webView.loadUrl("javascript:" + script);
            }
        }
    }
}
