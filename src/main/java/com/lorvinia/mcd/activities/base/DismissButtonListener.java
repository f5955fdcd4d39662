/*
 * Dialog button handler used for CANCEL in BaseDialogActivity.showConfirmDialog; it dismisses the
 * dialog and leaves the activity open.
 */
package com.lorvinia.mcd.activities.base;

import android.content.DialogInterface;

class DismissButtonListener implements DialogInterface.OnClickListener {

    final BaseDialogActivity parentDialog;

    DismissButtonListener(BaseDialogActivity parent){
        this.parentDialog = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
