// Stand-in for Google Analytics' GoogleAnalytics: a plain replacement so the app's code runs; its trackers send
// nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * The context is ignored.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker's XML configuration is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
