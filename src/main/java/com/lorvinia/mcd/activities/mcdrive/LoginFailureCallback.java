package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import lib.json.JsonObject;

/**
 * Fixed wrong-credentials message, and the reply content is ignored.
 */
class LoginFailureCallback implements Callback<JsonObject> {
    final LoginActivity activity;

    LoginFailureCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JsonObject connectivity) {
        this.activity.globalData.showDialog(this.activity,"Login","Nome utente o password errata.");
    }
}
