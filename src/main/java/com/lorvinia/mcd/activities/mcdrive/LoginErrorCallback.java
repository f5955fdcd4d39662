/*
 * Shows the wrong-username-or-password alert on LoginActivity without reading the result, so any
 * reply, null included, gives the same message.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

class LoginErrorCallback implements Callback<JSONObject> {
    final LoginActivity activity;

    LoginErrorCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject result) {
        this.activity.globalData.showAlert(this.activity,"Login","Nome utente o password errata.");
    }
}
