/*
 * Callback whose string argument is ignored. It relaxes StrictMode on the calling thread, then
 * asks FacebookHelper to share a link from the MCDriveShare screen. The share carries the subject
 * and message strings from resources, a fixed image URI, a page URI, and a ShareCallback that
 * wraps this object to handle the share's outcome.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.net.Uri;
import android.os.StrictMode;

import social.login.FacebookHelper;
import app.network.Callback;
import com.lorvinia.android.mcdonalds.R;

/**
 * Posts the fixed subject, message, image and page link to Facebook.
 */
class FacebookShareCallback implements Callback<String> {
    final MCDriveShare share;

    FacebookShareCallback(MCDriveShare share) {
        this.share = share;
    }

    @Override
    public <T extends String> void onResult(T text) {
        // permitAll lifts all StrictMode checks on this thread, so the share call runs here
        // without StrictMode penalties.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            // The MCDriveShare activity is passed both as the share's context and, inside
            // ShareCallback, through this callback.
            FacebookHelper.getInstance().shareLink(
                    this.share,
                    this.share.getResources().getString(R.string.social_share_subject),
                    this.share.getResources().getString(R.string.social_share_msg),
                    Uri.parse("https://assets.example/public/files/logo/icon.png"),
                    Uri.parse("https://www.facebook.com/examplepage"),
                    new ShareCallback(this)
            );
        } catch (Exception e) {
            // Failures are only printed, and the screen stays open.
            e.printStackTrace();
        }
    }
}
