/*
 * Success handler for the welcome screen's saved-token login. It sets up the client from the
 * reply's "user" object, opens MCDriveMainMenu and closes the welcome screen. A reply without a
 * "user" object shows an error alert instead.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONException;
import org.json.JSONObject;

class LoginSuccessCallback implements Callback<JSONObject> {
    final McDriveWelcomeActivity activity;

    /**
     * constructor.
     * @param mcDriveWelcomeActivity McDriveWelcomeActivity
     */
    LoginSuccessCallback(final McDriveWelcomeActivity mcDriveWelcomeActivity) {
        activity = mcDriveWelcomeActivity;
    }

    @Override
    public void onResult(final JSONObject result) {
        try {
            // getJSONObject throws JSONException for a missing or non-object value, which is the
            // only exception caught here.
            JSONObject user = result.getJSONObject("user");
            activity.globalData.initClient(user);
            activity.globalData.launchActivity(activity, MCDriveMainMenu.class);
            activity.finish();
        } catch (JSONException ex) {
            activity.globalData.showAlert(activity,
                    "Login",
                    "Errore durante il login. Si prega di riprovare.");
        }
    }
}
