/*
 * Ignores its text, opens MCDriveMainMenu and finishes LandingActivity, so the landing screen is
 * not left on the back stack.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;

class LandingToMenuCallback implements Callback<String> {
    final LandingActivity activity;

    LandingToMenuCallback(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public <T extends String> void onResult(T text) {
        this.activity.globalData.launchActivity(this.activity, MCDriveMainMenu.class);
        this.activity.finish();
    }
}
