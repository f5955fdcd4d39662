/*
 * Handles the reply to the device-registration POST that McDriveWelcomeActivity sends while no
 * McDrive UUID is saved. It reads the "data:uuid" value from the JSON reply and stores it through
 * globalData, or shows a registration alert.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.content.model.JsonWrapper;
import app.network.Callback;
import org.json.JSONObject;

class DeviceRegistrationCallback implements Callback<JSONObject> {
    final McDriveWelcomeActivity activity;

    /**
     * constructor.
     * @param mcDriveWelcomeActivity McDriveWelcomeActivity
     */
    DeviceRegistrationCallback(final McDriveWelcomeActivity mcDriveWelcomeActivity) {
        activity = mcDriveWelcomeActivity;
    }

    @Override
    public void onResult(final JSONObject result) {
        try {
            JsonWrapper jsonRoot = new JsonWrapper(result);
            // Any exception here ends in the alert, including a failing lookup or a value that is
            // not a String, which fails the cast.
            activity.globalData.saveMcdriveUuid((String) jsonRoot
                    .getValue("data:uuid"));
        } catch (Exception ex) {
            activity.globalData.showAlert(activity,
                    "registrazione Device",
                    "Non è stato possibile registrare correttamente il tuo cellulare");
        }
    }
}
