package com.lorvinia.mcd.activities.mcdrive;

import android.content.Intent;
import android.net.Uri;

import app.network.Callback;
import com.lorvinia.android.mcdonalds.R;

/**
 * Menu action that opens a mail composer with the share subject and message filled in. The result
 * string it receives is not used.
 */
class ShareEmailCallback implements Callback<String> {
    final MCDriveShare share;

    /**
     * constructor.
     * @param mcDriveShare mcDriveShare
     */
    ShareEmailCallback(final MCDriveShare mcDriveShare) {
        share = mcDriveShare;
    }

    @Override
    public <T extends String> void onResult(final T result) {
        // Creo un intento implicito per chiedere all'utente di poter
        // scegliere quale client utilizzare per l'invio della mail
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "", null));

        // L'oggetto della e-mail viene impostato
        emailIntent
                .putExtra(
                        Intent.EXTRA_SUBJECT,
                        share.getResources().getString(
                                R.string.social_share_subject));
        // Il testo della e-mail viene impostato
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                share.getResources().getString(R.string.social_share_msg));
        // The chooser makes the user pick the mail client each time, even if a default is set.
        share.startActivity(Intent.createChooser(emailIntent,
                "Send email..."));
    }

}
