package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

/**
 * On login success, stores the "user" object and opens LandingActivity.
 */
class LoginToLandingCallback implements Callback<JSONObject> {
    final LoginActivity loginCallback;

    LoginToLandingCallback(LoginActivity activity) {
        this.loginCallback = activity;
    }

    @Override
    public void onResult(JSONObject data) {
        try {
            // A reply without a user object, or any navigation error, shows a retry dialog
            // instead.
            JSONObject user = (JSONObject) data.get("user");
            this.loginCallback.globalData.initClient(user);
            this.loginCallback.globalData.launchActivity(this.loginCallback, LandingActivity.class);
            this.loginCallback.finish();
        } catch (Exception e) {
            this.loginCallback.globalData.showAlert(this.loginCallback,"Login","Qualcosa è andato storto. Prova ancora.");
        }
    }
}
