package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import lib.json.JsonObject;

/**
 * Like LoginSuccessCallback2, but goes straight to MCDriveMainMenu.
 */
class LoginMenuCallback implements Callback<JsonObject> {
    final LoginActivity loginCallback;

    LoginMenuCallback(LoginActivity activity) {
        this.loginCallback = activity;
    }

    @Override
    public void onResult(JsonObject data) {
        try {
            JsonObject user = (JsonObject) data.get("user");
            this.loginCallback.globalData.setData(user);
            this.loginCallback.globalData.openActivity(this.loginCallback, MCDriveMainMenu.class);
            this.loginCallback.finish();
        } catch (Exception e) {
            // A missing or mistyped "user" ends here.
            this.loginCallback.globalData.showDialog(this.loginCallback,"Login","Login fallito, riprova tra alcuni minuti.");
        }
    }
}
