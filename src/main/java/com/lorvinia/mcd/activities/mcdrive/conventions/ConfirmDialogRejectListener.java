package com.lorvinia.mcd.activities.mcdrive.conventions;

import android.content.DialogInterface;

/**
 * Negative button; the dialog closes and no request is sent.
 */
class ConfirmDialogRejectListener implements DialogInterface.OnClickListener {

    final ConfirmButtonListener owner; // il listener che ha aperto il dialog

    ConfirmDialogRejectListener(ConfirmButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // l'utente ripensato ok, usciamo
    }
}
