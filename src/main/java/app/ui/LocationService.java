/*
 * Reads one position when built and exposes its coordinates; it never updates afterwards, so a
 * fresh reading needs a new instance.
 */
package app.ui;

import android.content.Context;
import android.location.Location;

import app.util.CacheUtils;

/**
 * The device's last known position, read once when built: GPS when it is enabled, otherwise the
 * network provider. Without a fix, or without the location permission, both coordinates are 0.
 */
public class LocationService {

    private double latitude;
    private double longitude;

    public LocationService(Context context) {
        Location location = null;
        try {
            location = CacheUtils.getBestLocation(context, null);
        } catch (SecurityException e) {
            // The location permission was not granted
        }
        // Without a location the fields keep their default 0.0, which callers cannot tell apart
        // from a real position at 0, 0.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
