/*
 * Handles the reply to the Facebook registration posted by FBRegistrationActivity. The token is
 * saved encrypted under the TOKEN key, the same entry CheckPrizeTask reads when checking a prize.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import app.network.Callback;

import com.lorvinia.mcd.activities.mcdrive.LoginActivity;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;

import org.json.JSONException;
import org.json.JSONObject;

class FbRegisterCallback implements Callback<JSONObject> {
    final FBRegistrationActivity activity;

    FbRegisterCallback(FBRegistrationActivity activity) {
        this.activity = activity;
    }

    /**
     * On success the returned token is stored encrypted, then LoginActivity opens and this screen
     * closes. Any other status, or a JSONException, shows a generic alert.
     */
    @Override
    public void onResult(JSONObject result) {
        try {
            String status = result.getString("status");
            // Either status form counts as success: "success" or "200".
            if(status.equals("success") || status.equals("200")) {
                JSONObject data = result.getJSONObject("data");
                // The token sits at data.token.value in the reply.
                JSONObject token = (JSONObject) data.get("token");
                try {
                    FileStorage.saveEncrypted(AppConfig.TOKEN.getValue(), token.getString("value"), activity);
                } catch (Exception e) {
                    // A failed save shows an alert, and the flow below still opens LoginActivity.
                    activity.globalData.showAlert(activity, "Registrazione", "Errore inaspettato.");
                }
                activity.globalData.launchActivity(activity, LoginActivity.class);
                activity.finish();
            } else {
                activity.globalData.showAlert(activity, "Registrazione con Facebook", "Errore inaspettato.");
            }
        } catch (JSONException e) {
            activity.globalData.showAlert(activity, "Registrazione con Facebook", "Errore inaspettato.");
        }
    }
}
