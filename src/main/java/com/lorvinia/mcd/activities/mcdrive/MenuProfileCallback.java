/*
 * Ignores its text and opens ProfileActivity without finishing MCDriveMainMenu, so going back
 * returns to the menu.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;

class MenuProfileCallback implements Callback<String> {
    final MCDriveMainMenu menu;

    MenuProfileCallback(MCDriveMainMenu menu) {
        this.menu = menu;
    }

    @Override
    public <T extends String> void onResult(T text) {
        this.menu.globalData.launchActivity(this.menu, ProfileActivity.class);
    }
}
