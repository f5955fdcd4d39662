package app.events;

import android.content.DialogInterface;

/**
 * Click Listener to handle the 'Cancel' request in the "Enable Location"
 * dialog.
 */
class GpsDialogCancelListener implements DialogInterface.OnClickListener {

    final LocationHelper locationHelper;

    GpsDialogCancelListener(LocationHelper locationHelper) {
        this.locationHelper = locationHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// After closing the dialog, listeners on "GPS_ZERO_FIX" are told that no fix is coming.
    	// The value is always null.
    	dialog.cancel();
    	ListenerRegistry.dispatch("GPS_ZERO_FIX", null);
    }
}
