/*
 * Click listener that forwards any button press to the update callback's onDismiss, whatever
 * button or dialog triggered it.
 */
package sdk.update.ui;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final UpdateDialogs.UpdateCallback callback;

    DismissClickListener(UpdateDialogs.UpdateCallback callback) {
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which) {
        callback.onDismiss();
    }
}
