package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

/**
 * Shows the reset confirmation whatever the response holds.
 */
class ForgotPasswordResponseCallback implements Callback<JSONObject> {
    final ForgotPswActivity activity;

    ForgotPasswordResponseCallback(ForgotPswActivity forgotPsw) {
        this.activity = forgotPsw;
    }

    @Override
    public void onResult(JSONObject data) {
        try {
            this.activity.globalData.showDialog(this.activity, "Richiesta password", "Controlla la tua e-mail, ti abbiamo inviato una password temporanea", new ForgotPasswordDoneCallback(this));
        } catch (Exception e) {
            // Only an exception while showing the first dialog leads to this generic error.
            this.activity.globalData.showDialog(this.activity, "Errore", "Errore inaspettato.");
        }
    }
}
