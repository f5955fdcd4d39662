// Stand-in for the Webtrekk SDK: a plain replacement so the app's code runs; page and event hits are logged when
// logging is on, and sent nowhere.
package com.webtrekk.webtrekksdk;

import android.app.Application;
import android.util.Log;

public class Webtrekk {
    private static Webtrekk instance;
    private static boolean loggingEnabled;
    private String customPageName;

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static synchronized Webtrekk getInstance() {
        if (instance == null) {
            instance = new Webtrekk();
        }
        return instance;
    }

    /** The raw configuration resource is not read. */
    public void initWebtrekk(Application application, int configResId) {
    }

    public void setCustomPageName(String pageName) {
        customPageName = pageName;
    }

    public void track(TrackingParameter parameters) {
        if (loggingEnabled) {
            Log.d("Webtrekk", "hit not sent (page " + customPageName + "): " + parameters);
        }
    }
}
