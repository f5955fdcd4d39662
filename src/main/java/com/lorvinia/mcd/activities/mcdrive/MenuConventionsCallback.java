/*
 * Main-menu callback whose string result is ignored; it starts MCDriveConventions through
 * globalData.launchActivity, with the menu as the launching activity.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import com.lorvinia.mcd.activities.mcdrive.conventions.MCDriveConventions;

/**
 * Opens the conventions list and keeps the menu on the back stack.
 */
class MenuConventionsCallback implements Callback<String> {
    final MCDriveMainMenu menu;

    MenuConventionsCallback(MCDriveMainMenu menu) {
        this.menu = menu;
    }

    @Override
    public <T extends String> void onResult(T text) {
        this.menu.globalData.launchActivity(this.menu, MCDriveConventions.class);
    }
}
