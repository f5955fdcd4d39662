package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

/**
 * Shows the same fixed message for any reply, and ignores its content.
 */
class LoginErrorCallback implements Callback<JSONObject> {
    final LoginActivity loginCallback;

    LoginErrorCallback(LoginActivity activity) {
        this.loginCallback = activity;
    }

    @Override
    public void onResult(JSONObject connectivity) {
        this.loginCallback.globalData.showAlert(this.loginCallback,"Login","Nome utente o password errata.");
    }
}
