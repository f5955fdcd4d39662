/*
 * On a login reply, stores the "user" object as globalData's client, opens the main menu and
 * finishes LoginActivity.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

/**
 * Like LoginToLandingCallback, but goes straight to MCDriveMainMenu.
 */
class LoginMenuCallback implements Callback<JSONObject> {
    final LoginActivity activity;

    LoginMenuCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject data) {
        try {
            // A null reply, a missing user key or a non-object value throws here, so no client is
            // set and the retry alert appears.
            JSONObject user = (JSONObject) data.get("user");
            this.activity.globalData.initClient(user);
            this.activity.globalData.launchActivity(this.activity, MCDriveMainMenu.class);
            this.activity.finish();
        } catch (Exception e) {
            this.activity.globalData.showAlert(this.activity,"Login","Login fallito, riprova tra alcuni minuti.");
        }
    }
}
