/*
 * Handles the server reply to a convention acceptance. A success status opens the result screen
 * with the same convention data plus a marker that the acceptance succeeded. Any other status
 * shows the server's first convention error as an alert.
 */
package com.lorvinia.mcd.activities.mcdrive.conventions;

import android.text.Html;

import app.network.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

class ConventionAcceptCallback implements Callback<JSONObject> {

    final MCDriveConvConfirm confirmActivity;

    ConventionAcceptCallback(MCDriveConvConfirm confirmActivity) {
        this.confirmActivity = confirmActivity;
    }

    @Override
    public void onResult(JSONObject data) {
        try {
            String status = data.get("status").toString();
            // A numeric status of 200 also matches, since toString turns it into "200".
            if(status.equals("success") || status.equals("200")) {
                try {
                    synchronized(this) {
                        HashMap mExtras = new HashMap();
                        mExtras.put("json", this.confirmActivity.jsonData);
                        mExtras.put("url", this.confirmActivity.imagePath);
                        // MCDriveConvDepth shows the "postaccept" text instead of the description
                        // when it finds "res" equal to "OK".
                        mExtras.put("res", "OK");
                        this.confirmActivity.globalData.launchActivityWithExtras(this.confirmActivity.context, MCDriveConvDepth.class, mExtras);
                    }
                } catch (Exception ignored) {
                    ;
                }
            } else {
                synchronized(this) {
                    // A reply missing any part of data.errors.convention throws JSONException,
                    // which is caught below, so no alert appears.
                    JSONObject e = data.getJSONObject("data");
                    JSONObject errors = e.getJSONObject("errors");
                    JSONArray mErrorArr = errors.getJSONArray("convention");
                    String errorTxt = Html.fromHtml(mErrorArr.getString(0)).toString();
                    this.confirmActivity.globalData.showAlert(this.confirmActivity, "Area Soci", errorTxt);
                }
            }
        } catch (JSONException ignored) {
            ;
        }
    }
}
