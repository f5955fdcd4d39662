/*
 * Closes AcceptLegalActivity when showAlertDialog calls back after the registration error dialog
 * from showErrors.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import app.network.Callback;

class FinishCallback implements Callback<Void> {
    final RegisterResponseCallback owner;

    FinishCallback(RegisterResponseCallback owner) {
        this.owner = owner;
    }

    @Override
    public <T extends Void> void onResult(T result) {
        owner.activity.finish();
    }
}
