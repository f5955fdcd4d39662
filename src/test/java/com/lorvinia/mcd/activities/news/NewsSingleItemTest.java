/*
 * Opens the news detail with the extra MCD_NEWS_ID, either through the home's news-3 entry or with
 * an explicit intent. It checks the title, the WebView body loaded as data with JavaScript off,
 * and the image fetched from the server. NATIVE graphics mode gives real bitmaps, so a pixel of
 * the image can be read. An id with no news, numeric or not, shows an alert whose cancel finishes
 * the screen.
 */
package com.lorvinia.mcd.activities.news;

import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.HomeStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.HomeStart;
import com.lorvinia.mcd.activities.MainActivity;
import com.lorvinia.mcd.components.ImageLoaderView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The news detail (extra MCD_NEWS_ID): the news' image, title and HTML body; an id of no news alerts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsSingleItemTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void showsTheImageTitleAndBodyOfTheNews() throws Exception {
        NewsSingleItem detail = HomeStart.open(tap(HomeStart.home(), "news-3"));

        assertEquals("Festa d'estate", ((TextView) detail.findViewById(R.id.single_news_title)).getText().toString());
        WebView body = detail.findViewById(R.id.single_news_content);
        // The body is HTML from the server, and the WebView runs it with JavaScript disabled.
        assertFalse(body.getSettings().getJavaScriptEnabled());
        // The body is passed through loadData, so the last load data holds the news' HTML
        // paragraph.
        assertTrue(shadowOf(body).getLastLoadData().data.contains("<p>Ogni sabato di luglio: musica, giochi e gelato in omaggio.</p>"));
        ImageLoaderView image = detail.findViewById(R.id.single_news_image);
        // The image loads asynchronously, so the wait ends only when the drawable is a bitmap
        // whose pixel at (1, 1) has the server image's colour.
        waitFor("the news image from the server", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF27251F);
    }

    @Test
    public void anIdOfNoNewsAlertsAndCancellingTheAlertCloses() throws Exception {
        MainActivity home = HomeStart.home();
        // "99" is a number with no news and "tre" is not a number at all; both must lead to the
        // same alert.
        for (String id : new String[] {"99", "tre"}) {
            NewsSingleItem detail = HomeStart.open(new Intent(home, NewsSingleItem.class).putExtra("MCD_NEWS_ID", id));
            AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Impossibile caricare la news selezionato!",
                    ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            // With no news loaded, the title stays empty.
            assertEquals("", ((TextView) detail.findViewById(R.id.single_news_title)).getText().toString());
            alert.cancel();
            // Idling lets the cancel listener run, and that listener finishes the screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(detail.isFinishing());
        }
    }
}
