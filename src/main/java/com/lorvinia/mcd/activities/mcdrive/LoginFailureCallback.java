/*
 * Ignores the result and shows the same Login alert text as LoginErrorCallback, so both paths look
 * identical to the user.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

class LoginFailureCallback implements Callback<JSONObject> {
    final LoginActivity activity;

    LoginFailureCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject result) {
        this.activity.globalData.showAlert(this.activity,"Login","Nome utente o password errata.");
    }
}
