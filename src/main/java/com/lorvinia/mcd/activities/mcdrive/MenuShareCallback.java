/*
 * Ignores its text and opens MCDriveShare on top of the main menu, which is not finished.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;

class MenuShareCallback implements Callback<String> {
    final MCDriveMainMenu menu;

    MenuShareCallback(MCDriveMainMenu menu) {
        this.menu = menu;
    }

    @Override
    public <T extends String> void onResult(T text) {
        this.menu.globalData.launchActivity(this.menu, MCDriveShare.class);
    }
}
