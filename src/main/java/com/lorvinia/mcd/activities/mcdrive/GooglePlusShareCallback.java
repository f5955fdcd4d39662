/*
 * Menu callback whose string argument is ignored. It builds a plain-text share intent that carries
 * the share message from resources, restricts it to the Google+ package, and starts it from the
 * MCDriveShare screen.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.support.v4.app.ShareCompat;

import com.lorvinia.android.mcdonalds.R;
import app.network.Callback;

class GooglePlusShareCallback implements Callback<String> {

    final MCDriveShare shareActivity;

    GooglePlusShareCallback(MCDriveShare shareActivity) {
        this.shareActivity = shareActivity;
    }

    @Override
    public <T extends String> void onResult(T result) {
        // Any exception while building or starting the share, including no activity for the
        // Google+ package, ends in the not-installed alert.
        try {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this.shareActivity);
            builder.setText(this.shareActivity.getResources().getString(R.string.social_share_msg));
            // The text/plain type lets the intent match apps that accept shared text.
            builder.setType("text/plain");
            builder.getIntent().setPackage("com.google.android.apps.plus");
            this.shareActivity.startActivity(builder.getIntent());
        } catch (Exception e) {
            this.shareActivity.globalData.showAlert(this.shareActivity, "Error", "Google+ is not installed");
        }
    }
}
