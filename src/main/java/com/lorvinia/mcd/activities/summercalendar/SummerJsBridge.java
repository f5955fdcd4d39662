package com.lorvinia.mcd.activities.summercalendar;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorvinia.mcd.core.application.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page JavaScript calls these methods as window.AndroidBridge. They arrive on a WebView background
 * thread, so replies go through runOnUiThread.
 */
public class SummerJsBridge {

    private Activity activity;

    public SummerJsBridge(Activity context) {
        activity = context;
    }

    /**
     * Builds callback(id,"data") from the promise's "_callback" and "_id". Example:
     * {"_callback":"cb","_id":7} with data a"b gives cb(7,"a\"b"). Null data becomes "null".
     */
    public void sendCallback(WebView webView, String data, JSONObject promise) {
        // A promise that could not be read names no callback to call.
        if (promise == null) {
            return;
        }
        // Backslashes are escaped first so the backslashes added for quotes and newlines are not
        // doubled.
        try {
            // Escape the value so it stays inside the JavaScript string literal
            String escapedData = data == null ? null : data.replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\n", "\\n").replace("\r", "\\r");
            // A missing "_callback" or "_id" throws JSONException. That is only printed, and no
            // script runs.
            final String script = promise.getString("_callback") +
                    "(" + promise.get("_id").toString() +
                    ",\"" + escapedData + "\")";
            activity.runOnUiThread(new JavascriptTask(this, webView, script, promise));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receive request to access contest and check authentication
     */
    @JavascriptInterface
    public void accessContest(String jsonString) {

        JSONObject json = null;

        try {
            // Unparseable JSON leaves json null, and it is still passed on; sendCallback drops it.
            json = new JSONObject(jsonString);
        } catch (Exception e) {
            Log.e(AppConstants.AppConfig.TAG.getValue(), "cannot read json");
        }

        // The cast requires the bridge to have been built with a SummerdaysActivity.
        SummerdaysActivity saActivity = (SummerdaysActivity) activity;
        // Request login if not authenticated
        saActivity.resolveSummerdays(true, json);
    }

    /**
     * Receive request to check authentication without opening contest
     */
    @JavascriptInterface
    public void checkToken(String jsonString) {

        JSONObject json = null;

        try {
            json = new JSONObject(jsonString);
        } catch (Exception e) {
            Log.e(AppConstants.AppConfig.TAG.getValue(), "cannot read json");
        }

        SummerdaysActivity saActivity = (SummerdaysActivity) activity;
        // Do not request login if not authenticated
        saActivity.resolveSummerdays(false, json);
    }

    /**
     * Notify activity about new OCR scan request, send back empty result
     */
    @JavascriptInterface
    public void ocrScanRequest(String jsonString) {

        JSONObject json = null;

        try {
            // force_exec is added only when parsing succeeds.
            json = new JSONObject(jsonString);

            // Run the callback even when the WebView is only partly visible
            json.put("force_exec", true);

        } catch (Exception e) {
            Log.e(AppConstants.AppConfig.TAG.getValue(), "cannot read json");
        }

        SummerdaysActivity saActivity = (SummerdaysActivity) activity;

        saActivity.sendEmptyResult(json);
    }
}
