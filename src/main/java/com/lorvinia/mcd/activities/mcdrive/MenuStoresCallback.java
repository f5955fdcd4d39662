/*
 * Opens RistorantiHomeActivity with ubiest=geofan and the current latitude and longitude, read
 * once from a new LocationService when the callback fires.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import app.ui.LocationService;
import com.lorvinia.mcd.activities.stores.RistorantiHomeActivity;

import java.util.HashMap;

class MenuStoresCallback implements Callback<String> {
    final MCDriveMainMenu menu;

    MenuStoresCallback(MCDriveMainMenu menu) {
        this.menu = menu;
    }

    @Override
    public <T extends String> void onResult(T text) {
        HashMap<String, String> extras = new HashMap<>();
        LocationService ls = new LocationService(this.menu);
        extras.put("ubiest", "geofan");
        // Concatenating with an empty string turns each number into its decimal text for the
        // string-only extras map.
        extras.put("lat", ls.getLatitude() + "");
        extras.put("lng", ls.getLongitude() + "");
        this.menu.globalData.launchActivityWithExtras(this.menu, RistorantiHomeActivity.class, extras);
    }
}
