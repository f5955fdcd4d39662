/*
 * Abstract base for UpdateCallback implementations that adds a static helper: openDownloadUrl
 * opens the URL in whichever app handles ACTION_VIEW and returns true, or logs and returns false
 * when the URL is null.
 */
package sdk.update.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import sdk.core.Constants;

public abstract class BrowserUpdater implements UpdateDialogs.UpdateCallback {

    public static boolean openDownloadUrl(Activity activity, String downloadUrl) {
        if (downloadUrl == null) {
            Log.w(Constants.sdkTag, "Cannot download auto update from browser due to missing download url.");
            return false;
        }

        Uri uri = Uri.parse(downloadUrl).buildUpon().build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

}
