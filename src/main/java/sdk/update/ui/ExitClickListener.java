/*
 * Click listener that calls the mandatory-update callback's onExit on any press, ignoring its
 * dialog and button arguments.
 */
package sdk.update.ui;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

    final UpdateDialogs.MandatoryUpdateCallback callback;

    ExitClickListener(UpdateDialogs.MandatoryUpdateCallback callback) {
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which) {
        callback.onExit();
    }
}
