/*
 * Stores a content with one news tile and cuts the network. It then checks that the splash still
 * starts MainActivity from what is stored.
 */
package com.lorvinia.mcd.activities;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorvinia.mcd.core.system.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Offline, the splash opens the home menu from the content stored by an earlier start. */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

    @Test
    public void offlineWithStoredContentGoesStraightToTheHomeMenu() throws Exception {
        install();
        Context app = RuntimeEnvironment.getApplication();
        // Written encrypted under mcd_data.json with a hash, one label and empty lists. This is
        // the content the splash then finds.
        FileStorage.saveEncrypted("mcd_data.json", "{\"hash\":\"h1\",\"labels\":[{\"id\":1,\"title\":\"News\","
                + "\"link\":{\"url\":\"news\",\"external\":\"0\"},\"images\":{\"a-mdpi\":{\"width\":\"320\",\"height\":\"100\","
                + "\"uri\":\"\"}}}],\"news\":[],\"categories\":[],\"promos\":[]}", app);
        // Set after saving and before building the splash, so the splash sees no network on its
        // first check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The hand-over is asynchronous, so the looper is driven until a started intent is queued.
        waitFor("the home screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
