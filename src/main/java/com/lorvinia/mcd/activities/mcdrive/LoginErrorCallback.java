package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import lib.json.JsonObject;

/**
 * Shows the same fixed message for any reply, and ignores its content.
 */
class LoginErrorCallback implements Callback<JsonObject> {
    final LoginActivity loginCallback;

    LoginErrorCallback(LoginActivity activity) {
        this.loginCallback = activity;
    }

    @Override
    public void onResult(JsonObject connectivity) {
        this.loginCallback.globalData.showDialog(this.loginCallback,"Login","Nome utente o password errata.");
    }
}
