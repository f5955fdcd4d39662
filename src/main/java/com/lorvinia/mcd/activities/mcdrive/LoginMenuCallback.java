package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

/**
 * Like LoginToLandingCallback, but goes straight to MCDriveMainMenu.
 */
class LoginMenuCallback implements Callback<JSONObject> {
    final LoginActivity loginCallback;

    LoginMenuCallback(LoginActivity activity) {
        this.loginCallback = activity;
    }

    @Override
    public void onResult(JSONObject data) {
        try {
            JSONObject user = (JSONObject) data.get("user");
            this.loginCallback.globalData.initClient(user);
            this.loginCallback.globalData.launchActivity(this.loginCallback, MCDriveMainMenu.class);
            this.loginCallback.finish();
        } catch (Exception e) {
            // A missing or mistyped "user" ends here.
            this.loginCallback.globalData.showAlert(this.loginCallback,"Login","Login fallito, riprova tra alcuni minuti.");
        }
    }
}
