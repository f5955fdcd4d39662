/*
 * Shows the accept dialog for the confirm screen's convention. A click builds the message from a
 * string resource with the convention name filled in, then offers a reject button that only closes
 * the dialog and an accept button that sends the acceptance.
 */
package com.lorvinia.mcd.activities.mcdrive.conventions;

import android.app.AlertDialog;
import android.view.View;

import com.lorvinia.android.mcdonalds.R;

class ConfirmButtonListener implements View.OnClickListener {

    final MCDriveConvConfirm confirmActivity; //The calling activity

    ConfirmButtonListener(MCDriveConvConfirm confirmActivity) {
        this.confirmActivity = confirmActivity;
    }

    @Override
    public void onClick(View v) {
        // costruisco la stringa
        String msg =  this.confirmActivity.getResources().getString(R.string.text_convention_alertdialog);
        // Replaces each "_name_" placeholder in the resource text with convName, which the confirm
        // screen read from the JSON "name" field.
        msg = msg.replace("_name_", this.confirmActivity.convName);
        // costruisco l'alert
        new AlertDialog.Builder(this.confirmActivity.context)
                .setMessage(msg)
                .setTitle(R.string.title_convention_alerdialog)
                .setNegativeButton("Rifiuta", new ConfirmDialogRejectListener(this))
                .setPositiveButton("Accetta", new ConfirmDialogAcceptListener(this))
                .create()
                .show();
    }

}
