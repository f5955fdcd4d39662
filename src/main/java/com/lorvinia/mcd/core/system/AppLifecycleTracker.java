/*
 * Counts started activities to tell, at each resume, whether the app was just launched or came
 * back after every activity had been stopped. onActivityStarted marks a return when the count
 * rises from zero after an earlier resume. onActivityResumed turns that mark into the flags the
 * getters read, then clears it.
 */
package com.lorvinia.mcd.core.system;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activities' lifecycle to tell, at each resume, whether the app was just launched
 * or came back from the background. GlobalData registers it.
 */
public final class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final AppLifecycleTracker instance = new AppLifecycleTracker();

    private int started;
    private boolean everResumed;
    private boolean returning;
    private boolean launchedFresh;
    private boolean resumedFromBackground;

    public static AppLifecycleTracker getInstance() {
        return instance;
    }

    /** True during the first resume after the launch. */
    public boolean getLaunchedFresh() {
        return launchedFresh;
    }

    /** True during the first resume after every activity had been stopped. */
    public boolean getResumedFromBackground() {
        return resumedFromBackground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: the user leaves with home and comes back. The last stop drops started to 0, and
        // the next start sees 0 with everResumed set, so it marks the return. The very first start
        // also sees 0, but everResumed is still false there.
        if (started++ == 0 && everResumed) returning = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Both flags keep the values set here until the next resume, not just during this one.
        launchedFresh = !everResumed;
        resumedFromBackground = returning;
        returning = false;
        everResumed = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
