/*
 * Handles the reply to updatePassword: on success it stores the new token encrypted under the
 * TOKEN key and shows a confirmation dialog whose callback closes ProfileActivity; any other
 * outcome shows one error alert.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.core.system.FileStorage;
import org.json.JSONObject;

class PasswordChangeResponseCallback implements Callback<JSONObject> {
    final ChangePasswordClickListener changeClickListener;

    PasswordChangeResponseCallback(ChangePasswordClickListener changePassword) {
        this.changeClickListener = changePassword;
    }

    @Override
    public<T extends JSONObject> void onResult(T data) {
        // HttpsPostTask puts the HTTP code in "status", so 200 (or a "success" status) counts. The
        // reply must not be null, because the status is read outside the try.
        String status = data.optString("status");
        if (status.equals("success") || status.equals("200")) {
            // A missing data, token or value throws, skipping both the save and the dialog, and
            // ends at the error alert below.
            try {
                JSONObject token = data.getJSONObject("data").getJSONObject("token");
                // Stored before the dialog so LogoutClickListener, which reads this key, sends the
                // new token.
                FileStorage.saveEncrypted(AppConstants.AppConfig.TOKEN.getValue(), token.getString("value"),this.changeClickListener.activity);
                this.changeClickListener.activity.globalData.showAlertDialog(this.changeClickListener.activity, "Cambia password", "Grazie, la tua password è stata reimpostata.", new PasswordChangeDoneCallback(this));
                return;
            } catch (Exception e) {
            }
        }
        this.changeClickListener.activity.globalData.showAlert(this.changeClickListener.activity, "Cambia password", "Errore, i parametri inseriti non sono corretti.");
    }
}
