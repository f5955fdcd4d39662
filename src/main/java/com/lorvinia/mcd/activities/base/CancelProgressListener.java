/*
 * Dialog button handler for DirectionsActivity that interrupts its locationThread, when one
 * exists, and then dismisses the dialog.
 */
package com.lorvinia.mcd.activities.base;

import android.content.DialogInterface;

class CancelProgressListener implements DialogInterface.OnClickListener {

    final DirectionsActivity owner;

    CancelProgressListener(DirectionsActivity owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.owner.locationThread != null){
            this.owner.locationThread.interrupt();
        }
        dialog.dismiss();
    }
}
