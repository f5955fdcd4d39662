/*
 * Opens MCDrivePromotions from the main menu with no extras, unlike LandingToPromotionsCallback,
 * and leaves the menu open beneath it.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import com.lorvinia.mcd.activities.mcdrive.promotions.MCDrivePromotions;

class MenuPromotionsCallback implements Callback<String> {
    final MCDriveMainMenu menu;

    MenuPromotionsCallback(MCDriveMainMenu menu) {
        this.menu = menu;
    }

    @Override
    public <T extends String> void onResult(T text) {
        this.menu.globalData.launchActivity(this.menu, MCDrivePromotions.class);
    }
}
