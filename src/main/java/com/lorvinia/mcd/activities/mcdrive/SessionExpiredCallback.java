package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

/**
 * Failure handler for the saved-token login. It always reports an expired session, never reads
 * the reply, and shows the welcome buttons.
 */
class SessionExpiredCallback implements Callback<JSONObject> {
    final McDriveWelcomeActivity activity;

    /**
     * constructor.
     * @param mcDriveWelcomeActivity McDriveWelcomeActivity
     */
    SessionExpiredCallback(final McDriveWelcomeActivity mcDriveWelcomeActivity) {
        activity = mcDriveWelcomeActivity;
    }

    @Override
    public void onResult(final JSONObject result) {
        activity.globalData.showAlert(
                activity,
                "Login",
                "La tua sessione è scaduta. Effettua di nuovo il login.");
        activity.showWelcome();
    }
}
