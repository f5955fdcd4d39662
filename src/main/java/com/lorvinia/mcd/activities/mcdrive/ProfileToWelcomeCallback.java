package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import data.json.JsonObject;

/**
 * Returns from the profile screen to the welcome screen. Finishing the profile keeps Back from
 * returning to it.
 */
class ProfileToWelcomeCallback implements Callback<JsonObject> {
    final ProfileActivity activity;

    /**
     * constructor.
     * @param profileActivity profileActivity
     */
    ProfileToWelcomeCallback(final ProfileActivity profileActivity) {
        activity = profileActivity;
    }

    @Override
    public <T extends JsonObject> void onResult(final T result) {
        activity.globalData.launchActivity(activity, McDriveWelcomeActivity.class);
        activity.finish();
    }
}
