/*
 * Hears GPS messages on behalf of a DirectionsActivity and shares that activity's locationThread,
 * progressDialog, locationHelper and userLatLng. A zero-fix message ends any running location
 * wait. Any other message, once no wait thread is alive, stores the last known location as
 * userLatLng and dispatches "USER_POSITION_AVAILABLE".
 */
package com.lorvinia.mcd.activities.base;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import app.events.ListenerRegistry;
import app.events.StringListener;

/**
 * Hears the location helper's "GPS_FIRST_FIX" and "GPS_ZERO_FIX" for the screen that last asked
 * for the user's position.
 */
class GpsFixListener implements StringListener {

    final DirectionsActivity owner;

    GpsFixListener(DirectionsActivity owner){
        this.owner = owner;
    }

    @Override
    public void onMessage(String name, String message) {
        // Only the exact name GPS_ZERO_FIX takes this branch; every other name, not only
        // GPS_FIRST_FIX, goes to the else branch.
        if (name.equals("GPS_ZERO_FIX")) {
            // No fix is coming, so the wait ends as with its cancel button.
            if (this.owner.locationThread != null) {
                this.owner.locationThread.interrupt();
            }
            if (this.owner.progressDialog != null) {
                this.owner.progressDialog.dismiss();
            }
        } else if (this.owner.locationThread == null || !this.owner.locationThread.isAlive()) {
            // While LocationWaitTask runs it hands the fix on itself; a fix after the wait is
            // handed on here.
            Location location = this.owner.locationHelper.getLastKnownLocation();
            // With no last known location, nothing is stored or dispatched.
            if (location != null) {
                this.owner.userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                ListenerRegistry.dispatch("USER_POSITION_AVAILABLE", null);
            }
        }
    }
}
