/*
 * Reports whether the device looks rooted: true when the build tags contain "test-keys" or any
 * listed su path exists, checked in that order, with the first hit ending the search.
 */
package app.log;

import android.os.Build;

import java.io.File;

/**
 * Root check used by the wallet screens: a build signed with test keys, or an su binary on one of
 * the usual paths, counts as rooted.
 */
public class RootChecker {

    private static final String[] SU_PATHS = {
        "/system/bin/su",
        "/system/xbin/su",
        "/sbin/su",
        "/system/su",
        "/system/bin/.ext/.su",
        "/system/bin/failsafe/su",
        "/system/sd/xbin/su",
        "/system/usr/we-need-root/su-backup",
        "/data/local/su",
        "/data/local/bin/su",
        "/data/local/xbin/su",
        "/su/bin/su"
    };

    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys"))
            return true;

        for (String path : SU_PATHS) {
            // exists() is also false for a path the app is not allowed to see, so such a file is
            // not counted.
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
