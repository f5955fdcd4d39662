package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.core.system.FileStorage;
import org.json.JSONObject;

/**
 * Handles the server reply to a password change.
 */
class PasswordChangeResponseCallback implements Callback<JSONObject> {
    final ChangePasswordClickListener changeClickListener;

    PasswordChangeResponseCallback(ChangePasswordClickListener changePassword) {
        this.changeClickListener = changePassword;
    }

    @Override
    public<T extends JSONObject> void onResult(T data) {
        // Any "success" text anywhere in the serialised reply counts, whether it is a key or a
        // value. The reply must not be null, because toString runs outside the try.
        if (data.toString().indexOf("success") != -1) {
            try {
                // The new token is read from data.token.value and replaces the stored one. A
                // missing key falls through to the error dialog.
                JSONObject token = data.getJsonObject("data").getJsonObject("token");
                FileStorage.saveEncrypted(AppConstants.AppConfig.TOKEN.getValue(), token.getString("value"),this.changeClickListener.activity);
                this.changeClickListener.activity.globalData.showDialog(this.changeClickListener.activity, "Cambia password", "Grazie, la tua password è stata reimpostata.", new PasswordChangeDoneCallback(this));
                return;
            } catch (Exception e) {
            }
        }
        this.changeClickListener.activity.globalData.showDialog(this.changeClickListener.activity, "Cambia password", "Errore, i parametri inseriti non sono corretti.");
    }
}
