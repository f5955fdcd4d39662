/*
 * Shares the app's social_share_msg text as plain text through a send intent limited to the
 * WhatsApp package and wrapped in a chooser.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.content.Intent;

import app.network.Callback;
import com.lorvinia.android.mcdonalds.R;

class ShareWhatsAppCallback implements Callback<String> {
    final MCDriveShare share;

    /**
     * constructor.
     * @param mcDriveShare mcDriveShare
     */
    ShareWhatsAppCallback(final MCDriveShare mcDriveShare) {
        share = mcDriveShare;
    }

    @Override
    public <T extends String> void onResult(final T result) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String msg = share.getResources().getString(R.string.social_share_msg);

        // With the package set, only activities of that package can handle the intent, so no
        // target matches when that app is absent.
        intent.setPackage("com.whatsapp");
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        share.startActivity(Intent.createChooser(intent, "Share with"));
    }

}
