/*
 * Failure handler for the welcome screen's credentials login, which also covers Facebook token
 * logins made through it. It ignores the reply, shows a wrong username or password alert and
 * leaves the welcome screen unchanged.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

class WrongCredentialsCallback implements Callback<JSONObject> {
    final McDriveWelcomeActivity activity;

    /**
     * constructor.
     * @param mcDriveWelcomeActivity McDriveWelcomeActivity
     */
    WrongCredentialsCallback(final McDriveWelcomeActivity mcDriveWelcomeActivity) {
        activity = mcDriveWelcomeActivity;
    }

    @Override
    public void onResult(final JSONObject result) {
        activity.globalData.showAlert(
                activity,
                "Login",
                "Nome utente o password errata.");
    }
}
