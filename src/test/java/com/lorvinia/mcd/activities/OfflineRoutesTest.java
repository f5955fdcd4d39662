/*
 * Stores a content with one tile per route and empty news, categories and promos, then starts
 * offline. The wallet and promo tiles still open, the other tiles start nothing, and the news list
 * alerts and then finishes once the alert is accepted.
 */
package com.lorvinia.mcd.activities;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.activities.HomeStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.lorvinia.mcd.activities.news.NewsHomeActivity;
import com.lorvinia.mcd.activities.news.PromoActivity;
import com.lorvinia.mcd.activities.wallet.WalletHome;
import com.lorvinia.mcd.core.system.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Offline, with the content of an earlier start: the routes that need a connection do nothing, the
 * others open; the news list of a content without categories alerts, then closes.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineRoutesTest {

    /**
     * Order matters here. Indexes 1 and 2 must open a screen and every index from 3 on must start
     * nothing; index 0, news, is tapped last.
     */
    private static final String[] ROUTES = {"news", "promo", "mcwallet", "ristorante", "prodotti", "cosativa",
            "contatti", "mymc", "mcdrive", "summerdays", "salvaeuro"};

    @Test
    public void connectionRoutesDoNothingAndNewsWithoutCategoriesAlertsThenCloses() throws Exception {
        install();
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < ROUTES.length; i++) {
            // Builds one label per route, with ids starting at 1, the route used as both the title
            // and the link url, and one image entry.
            labels.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(",\"title\":\"").append(ROUTES[i])
                    .append("\",\"link\":{\"url\":\"").append(ROUTES[i]).append("\",\"external\":0},")
                    .append("\"images\":{\"a-mdpi\":{\"width\":\"320\",\"height\":\"100\",\"uri\":\"\"}}}");
        }
        // Saved before the splash starts, so the splash finds content and opens the home even
        // though it is offline.
        FileStorage.saveEncrypted("mcd_data.json", "{\"hash\":\"offline\",\"labels\":[" + labels
                + "],\"news\":[],\"categories\":[],\"promos\":[]}", app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity home = HomeStart.home();

        assertEquals(WalletHome.class.getName(), tap(home, "mcwallet").getComponent().getClassName());
        assertEquals(PromoActivity.class.getName(), tap(home, "promo").getComponent().getClassName());
        // From index 3 on, ristorante through salvaeuro, each tap must start nothing.
        for (int i = 3; i < ROUTES.length; i++) {
            assertNull(ROUTES[i], tap(home, ROUTES[i]));
        }

        Intent news = tap(home, "news");
        assertEquals(NewsHomeActivity.class.getName(), news.getComponent().getClassName());
        // open starts the list as the system would, and the empty categories lead it to show the
        // alert.
        NewsHomeActivity list = HomeStart.open(news);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Non è stato possibile scaricate correttamente le news.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Accepting the alert and idling the looper runs the alert's handler, which finishes the
        // list.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isFinishing());
    }
}
