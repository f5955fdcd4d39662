package com.lorvinia.mcd.activities.mcdrive;

import a.b.d.a.fa;

import com.lorvinia.android.mcdonalds.R;
import app.network.Callback;

class GooglePlusShare implements Callback<String> {

    final MCDriveShare shareActivity;

    GooglePlusShare(MCDriveShare shareActivity) {
        this.shareActivity = shareActivity;
    }

    @Override
    public <T extends String> void onResult(T result) {
        // Any exception while building or starting the share, including no activity for the
        // Google+ package, ends in the not-installed alert.
        try {
            fa builder = fa.a(this.shareActivity);
            builder.a((CharSequence)this.shareActivity.getResources().getString(R.string.social_share_msg));
            builder.a("text/plain");
            builder.a().setPackage("com.google.android.apps.plus");
            this.shareActivity.startActivity(builder.a());
        } catch (Exception e) {
            this.shareActivity.globalData.showAlert(this.shareActivity, "Error", "Google+ is not installed");
        }
    }
}
