package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

/**
 * Shows the reset confirmation when the server answered 200, otherwise an error.
 */
class ForgotPasswordResponseCallback implements Callback<JSONObject> {
    final ForgotPswActivity activity;

    ForgotPasswordResponseCallback(ForgotPswActivity forgotPsw) {
        this.activity = forgotPsw;
    }

    @Override
    public void onResult(JSONObject data) {
        try {
            // A null reply (network failure) or any other status leads to the generic error.
            if (!data.getString("status").equals("200")) throw new Exception("status");
            this.activity.globalData.showAlertDialog(this.activity, "Richiesta password", "Controlla la tua e-mail, ti abbiamo inviato una password temporanea", new ForgotPasswordDoneCallback(this));
        } catch (Exception e) {
            this.activity.globalData.showAlert(this.activity, "Errore", "Errore inaspettato.");
        }
    }
}
