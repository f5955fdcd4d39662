/*
 * Success handler for the welcome screen's credentials login. It sets up the client from the
 * reply's "user" object, opens LandingActivity and closes the welcome screen. A "user" value that
 * is missing or not a JSONObject fails the cast, shows an alert and leaves the welcome screen
 * open.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

class LandingLoginCallback implements Callback<JSONObject> {
    final McDriveWelcomeActivity activity;

    /**
     * constructor.
     * @param mcDriveWelcomeActivity McDriveWelcomeActivity
     */
    LandingLoginCallback(final McDriveWelcomeActivity mcDriveWelcomeActivity) {
        activity = mcDriveWelcomeActivity;
    }

    @Override
    public void onResult(final JSONObject result) {
        try {
            JSONObject user = (JSONObject) result.get("user");
            activity.globalData.initClient(user);
            activity.globalData.launchActivity(activity, LandingActivity.class);
            activity.finish();
        } catch (Exception ex) {
            activity.globalData.showAlert(
                    activity,
                    "Login",
                    "Qualcosa è andato storto. Prova ancora.");
        }
    }
}
