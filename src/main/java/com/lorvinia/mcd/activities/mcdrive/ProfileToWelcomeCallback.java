/*
 * Ignores the reply and sends the user from the profile screen to the welcome screen. It finishes
 * the profile activity so that it does not stay behind the welcome screen.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import org.json.JSONObject;

class ProfileToWelcomeCallback implements Callback<JSONObject> {
    final ProfileActivity activity;

    /**
     * constructor.
     * @param profileActivity profileActivity
     */
    ProfileToWelcomeCallback(final ProfileActivity profileActivity) {
        activity = profileActivity;
    }

    @Override
    public <T extends JSONObject> void onResult(final T result) {
        activity.globalData.launchActivity(activity, McDriveWelcomeActivity.class);
        activity.finish();
    }
}
