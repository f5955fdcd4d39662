/*
 * Ignores its text, reads the current position from a new LocationService on MCDriveInfo and opens
 * MCDriveBrowser with an empty json extra and the stored URL plus the coordinates.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;
import app.ui.LocationService;

import java.util.HashMap;

class InfoBrowserCallback implements Callback<String> {
    final MCDriveInfo info;
    final String url;

    InfoBrowserCallback(MCDriveInfo info, String url) {
        this.info = info;
        this.url = url;
    }

    @Override
    public <T extends String> void onResult(T text) {
        HashMap<String, String> extras = new HashMap<>();
        LocationService ls = new LocationService(this.info);
        extras.put("json", "");
        // A '?' is always appended, so url must carry no query of its own.
        extras.put("url",this.url + "?lat=" + ls.getLatitude()+"&lon="+ls.getLongitude());
        this.info.globalData.launchActivityWithExtras(this.info, MCDriveBrowser.class, extras);
    }
}
