/*
 * Opens the three browser screens, from the home screen or by intent, and compares each WebView's
 * last loaded URL with the expected address. It then fetches that address to make sure the server
 * really serves the expected page. The last part drives back navigation through the shadow
 * WebView's canGoBack flag.
 */
package com.lorvinia.mcd.activities.webview;

import static com.lorvinia.mcd.activities.HomeStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.HomeStart;
import com.lorvinia.mcd.activities.MainActivity;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** The in-app browsers: each shows its page (extra url, or the customer-service address); back walks the page history. */
@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {

    /**
     * The server's base address; it ends with a slash, since paths are appended to it directly.
     */
    private static final String SERVER = System.getProperty("mcd.server");

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void eachBrowserShowsItsServedPageAndBackWalksThePageHistory() throws Exception {
        MainActivity home = HomeStart.home();
        // This link opens the landscape browser, a BrowserActivity subclass, so assertShows checks
        // it too. Its landscape orientation is read from the manifest entry through the package
        // manager.
        LandscapeBrowserActivity landscape = HomeStart.open(tap(home, "/pages/chi-siamo"));
        assertShows(landscape, SERVER + "pages/chi-siamo", "Chi siamo");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                landscape.getPackageManager().getActivityInfo(landscape.getComponentName(), 0).screenOrientation);

        // contatti loads the configured customer-service address rather than a server path.
        assertShows(HomeStart.open(tap(home, "contatti")), AppConfig.CUSTOMER_SERVICE_URL.getValue(), "Servizio clienti");

        BrowserActivity browser = HomeStart.open(new Intent(home, BrowserActivity.class).putExtra("url", SERVER + "pages/lavora-con-noi"));
        assertShows(browser, SERVER + "pages/lavora-con-noi", "Lavora con noi");
        // With history, back calls goBack once and leaves the activity open; without it, back
        // finishes the activity.
        shadowOf(browser.webView).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        shadowOf(browser.webView).setCanGoBack(false);
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    private static void assertShows(BrowserActivity browser, String url, String text) throws Exception {
        // The WebView must sit directly in rowMainContent, have JavaScript on, and have loaded
        // exactly url.
        assertEquals(browser.findViewById(R.id.rowMainContent), browser.webView.getParent());
        assertTrue(browser.webView.getSettings().getJavaScriptEnabled());
        assertEquals(url, shadowOf(browser.webView).getLastLoadedUrl());
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text));
        }
    }
}
