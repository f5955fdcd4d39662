package com.lorvinia.mcd.activities.mcdrive.conventions;

import android.content.DialogInterface;

import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.core.system.FileStorage;

/**
 * Positive button of the confirmation dialog: sends the acceptance for the activity's convId.
 */
class ConfirmDialogAcceptListener implements DialogInterface.OnClickListener {

    final ConfirmButtonListener owner; // il listener che ha aperto il dialog

    ConfirmDialogAcceptListener(ConfirmButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // l'utente ha accettato
        // An unreadable token is sent as null.
        String token = null;
        try {
            token = FileStorage.readEncrypted(AppConstants.AppConfig.TOKEN.getValue(), owner.confirmActivity.context);
        } catch (Exception e) {
        }
        // effettuo la chiamata al server per registrare la cosa
        owner.confirmActivity.acceptConvention(token, owner.confirmActivity.convId);
        // Tracked as soon as the request is started, whether or not the server accepts.
        owner.confirmActivity.session.trackEvent("ui_action", "accettazione_convenzione", "ACCETTAZIONE_CONVENZIONE", null);
    }

}
