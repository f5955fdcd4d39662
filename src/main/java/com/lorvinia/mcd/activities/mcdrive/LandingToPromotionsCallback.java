/*
 * Ignores its text, opens MCDrivePromotions with the single extra ubiest=geofan, then finishes
 * LandingActivity so it leaves the back stack.
 */
package com.lorvinia.mcd.activities.mcdrive;

import com.lorvinia.mcd.activities.mcdrive.promotions.MCDrivePromotions;

import app.network.Callback;

import java.util.HashMap;

class LandingToPromotionsCallback implements Callback<String> {
    final LandingActivity activity;

    LandingToPromotionsCallback(LandingActivity activity) {
        this.activity = activity;
    }

    @Override
    public <T extends String> void onResult(T text) {
        HashMap<String, String> extras = new HashMap<>();
        // The key and value are fixed and passed as they stand.
        extras.put("ubiest", "geofan");
        this.activity.globalData.launchActivityWithExtras(this.activity, MCDrivePromotions.class, extras);
        this.activity.finish();
    }
}
