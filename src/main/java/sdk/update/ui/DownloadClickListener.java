package sdk.update.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.util.Log;

import com.lanviza.utils.InstallPermission;

import sdk.core.Constants;

final class DownloadClickListener implements DialogInterface.OnClickListener {

    final UpdateDialogs.UpdateCallback callback;
    final Activity activity;

    DownloadClickListener(Activity activity, UpdateDialogs.UpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Tries the native launch only if InstallPermission is granted. If it is not, or the launch
     * throws ActivityNotFoundException, the browser is opened instead.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (InstallPermission.isGranted(activity)) {
            try {
                callback.launchNative(activity);
                // This return skips the browser fallback after a successful native launch.
                return;
            } catch (ActivityNotFoundException e) {
                Log.w(Constants.sdkTag, "Native activity couldn't launch for auto update. Falling back to browser.");
            }
        }

        callback.openBrowser(activity);
    }
}
