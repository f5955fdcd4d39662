/*
 * With no network and nothing stored, builds the splash and expects the offline toast, no started
 * screen, and a splash that is not finishing.
 */
package com.lorvinia.mcd.activities;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Offline with no stored content, the splash says so and stays. */
@RunWith(RobolectricTestRunner.class)
public class OfflineFirstStartTest {

    @Test
    public void offlineWithoutContentShowsTheToastAndStays() throws Exception {
        install();
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is what the app reads as offline. It is set before the splash is
        // built, so the splash's first check sees it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The toast text must match in full, including the line break.
        waitFor("the offline toast", () -> "Non sei connesso ad Internet!\nVerifica la connettività.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
    }
}
