/*
 * Ignores its text and opens MCDriveInfo over the main menu, which stays open beneath it.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;

class MenuInfoCallback implements Callback<String> {
    final MCDriveMainMenu menu;

    MenuInfoCallback(MCDriveMainMenu menu) {
        this.menu = menu;
    }

    @Override
    public <T extends String> void onResult(T text) {
        this.menu.globalData.launchActivity(this.menu, MCDriveInfo.class);
    }
}
