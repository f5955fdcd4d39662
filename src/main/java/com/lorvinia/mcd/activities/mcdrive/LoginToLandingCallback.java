/*
 * Login result handler. It takes the JSON reply, passes its user object to globalData.initClient,
 * launches LandingActivity and then finishes the login screen.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

/**
 * On login success, stores the "user" object and opens LandingActivity.
 */
class LoginToLandingCallback implements Callback<JSONObject> {
    final LoginActivity activity;

    LoginToLandingCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject data) {
        try {
            // A reply without a user object, or any navigation error, shows a retry dialog
            // instead.
            JSONObject user = (JSONObject) data.get("user");
            this.activity.globalData.initClient(user);
            this.activity.globalData.launchActivity(this.activity, LandingActivity.class);
            // finish runs only after the launch returns, so a failed launch leaves the user on the
            // login screen with the alert.
            this.activity.finish();
        } catch (Exception e) {
            this.activity.globalData.showAlert(this.activity,"Login","Qualcosa è andato storto. Prova ancora.");
        }
    }
}
