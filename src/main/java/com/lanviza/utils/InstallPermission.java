/*
 * Checks whether the app may install a downloaded package, choosing the check by the device's API
 * level.
 */
package com.lanviza.utils;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether an update can be installed from inside the app.
 */
public class InstallPermission {

    /**
     * From Android 8 the app itself must be allowed to request package installs; before that,
     * installs from unknown sources must be switched on.
     */
    public static boolean isGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return activity.getPackageManager().canRequestPackageInstalls();
        }
        // The setting defaults to 0 when it cannot be read, so a missing value counts as not
        // granted.
        return Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }
}
