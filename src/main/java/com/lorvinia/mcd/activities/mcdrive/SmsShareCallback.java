/*
 * Builds an ACTION_SENDTO intent with an empty smsto address and the share message as the
 * "sms_body" extra. It then starts the intent through a chooser titled "Send sms...".
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.content.Intent;
import android.net.Uri;

import app.network.Callback;
import com.lorvinia.android.mcdonalds.R;

/**
 * Menu action that opens an SMS composer with the share message filled in. The result string it
 * receives is not used.
 */
class SmsShareCallback implements Callback<String> {
    final MCDriveShare share;

    /**
     * constructor.
     * @param mcDriveShare mcDriveShare
     */
    SmsShareCallback(final MCDriveShare mcDriveShare) {
        share = mcDriveShare;
    }

    @Override
    public <T extends String> void onResult(final T result) {
        // No recipient is set, so the user picks one in the messaging app.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("smsto", "", null));
        smsIntent.putExtra("sms_body",
                share.getResources().getString(R.string.social_share_msg));
        // Wrapping the intent in a chooser shows the app picker each time rather than going
        // straight to a default SMS app.
        share.startActivity(Intent.createChooser(smsIntent,
                "Send sms..."));
    }

}
