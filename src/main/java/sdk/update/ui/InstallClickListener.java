/*
 * Click listener that calls the mandatory-update callback's onInstall on any press, ignoring its
 * dialog and button arguments.
 */
package sdk.update.ui;

import android.content.DialogInterface;

final class InstallClickListener implements DialogInterface.OnClickListener {

    final UpdateDialogs.MandatoryUpdateCallback callback;

    InstallClickListener(UpdateDialogs.MandatoryUpdateCallback callback) {
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which) {
        callback.onInstall();
    }
}
