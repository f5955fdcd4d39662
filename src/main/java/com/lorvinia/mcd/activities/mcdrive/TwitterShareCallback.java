/*
 * Ignores its text and sends the social_share_msg string as plain text to the Twitter app; any
 * exception while building or starting the intent shows an alert instead.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.support.v4.app.ShareCompat;

import app.network.Callback;
import com.lorvinia.android.mcdonalds.R;

class TwitterShareCallback implements Callback<String> {
    final MCDriveShare share;

    TwitterShareCallback(MCDriveShare share) {
        this.share = share;
    }

    @Override
    public <T extends String> void onResult(T text) {
        try {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this.share);
            builder.setText(this.share.getResources().getString(R.string.social_share_msg));
            builder.setType("text/plain");
            // With the package set, only that app can take the intent, so startActivity throws
            // when it is not installed.
            builder.getIntent().setPackage("com.twitter.android");
            this.share.startActivity(builder.getIntent());
        } catch (Exception e) {
            this.share.globalData.showAlert(this.share, "Error", "Twitter is not installed");
        }
    }
}
