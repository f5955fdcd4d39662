package com.lorvinia.mcd.activities.base;

import com.google.android.gms.maps.model.LatLng;

import app.events.ListenerRegistry;

/**
 * Background wait for a user location, ending early when the progress dialog closes.
 */
class LocationWaitTask implements Runnable {

    final DirectionsActivity owner;

    LocationWaitTask(DirectionsActivity owner){
        this.owner = owner;
    }

    @Override
    public void run(){
        try {
            // Decremented before the check, so at most 9 one-second sleeps happen before giving
            // up.
            int attempts = 10;
            // waits up to 10 seconds for a location while the progress dialog is showing
            while (this.owner.locationHelper.getLastKnownLocation() == null && this.owner.progressDialog.isShowing()){
                attempts--;
                if(attempts > 0) {
                    Thread.sleep(1000);
                } else{
                    throw new InterruptedException();
                }
            }
            // The dialog was closed with no fix: the wait ends as when it gives up.
            if (this.owner.locationHelper.getLastKnownLocation() == null) {
                throw new InterruptedException();
            }
            this.owner.progressDialog.dismiss();
            this.owner.userLatLng = new LatLng(this.owner.locationHelper.getLastKnownLocation().getLatitude(), this.owner.locationHelper.getLastKnownLocation().getLongitude());
            // Listeners are notified on the UI thread.
            this.owner.runOnUiThread(ListenerRegistry.createNotifier("USER_POSITION_AVAILABLE", null));
        } catch (InterruptedException interruptedException) {
            this.owner.progressDialog.dismiss();
        }
    }
}
