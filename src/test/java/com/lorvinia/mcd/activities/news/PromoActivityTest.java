/*
 * Drives the promo carousel opened from the home, at its first promo or at the one promo-2 asks
 * for. touch sends one down and one up event to the ViewFlipper, so a long horizontal move flips
 * it and a short one taps the shown promo. assertShown then checks the displayed child, the
 * parent's background colour and the dot indicator. The dots are drawn beside a
 * FlowIndicatorImageView set up the expected way, and the two bitmaps are compared, which NATIVE
 * graphics mode makes real. Taps open the promo's link in the browser or in the app, follow its
 * route, or open the rules PDF.
 */
package com.lorvinia.mcd.activities.news;

import static com.lorvinia.mcd.activities.HomeStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.HomeStart;
import com.lorvinia.mcd.activities.products.ProductsHomeMenu;
import com.lorvinia.mcd.activities.webview.BrowserActivity;
import com.lorvinia.mcd.activities.webview.LandscapeBrowserActivity;
import com.lorvinia.mcd.components.FlowIndicatorImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The promo carousel: swipe between the server's promos, dot and colour follow, a tap opens the shown promo's link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoActivityTest {

    /**
     * The expected URLs are built on the same server base that the app's promo data points to.
     */
    private static final String SERVER = System.getProperty("mcd.server");

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void swipesFlipThePromosWithTheirDotAndColourAndATapOpensTheShownLink() throws Exception {
        PromoActivity promo = HomeStart.open(tap(HomeStart.home(), "promo"));
        ViewFlipper flipper = promo.findViewById(R.id.vfPromoFlipper);
        // Three promos give three tiles, and the dot row is shown for them.
        assertEquals(3, flipper.getChildCount());
        assertEquals(View.VISIBLE, promo.findViewById(R.id.rowPromoFlowIndicator).getVisibility());
        assertShown(promo, 1, 0xFFFFBC0D);

        // From 400 to 100 is a 300 px move to the left, which shows promo 2.
        touch(flipper, 400, 100);
        assertShown(promo, 2, 0xFFDA291C);
        // Two moves of 300 px to the right are expected to end on promo 3, going back to promo 1
        // and then past the first to the last.
        touch(flipper, 100, 400);
        touch(flipper, 100, 400);
        assertShown(promo, 3, 0xFFFFFFFF);

        // A 30 px move counts as a tap; promo 3's external link opens a browsable VIEW intent.
        touch(flipper, 200, 230);
        Intent browser = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(SERVER + "pages/lavora-con-noi", browser.getDataString());

        // With external set to 0 in the third promo's JSON, the same tap opens
        // LandscapeBrowserActivity with the URL as an extra.
        promo.promos.get(2).getJson().getJSONObject("link").put("external", 0);
        touch(flipper, 200, 230);
        Intent inApp = shadowOf(promo).getNextStartedActivity();
        assertEquals(LandscapeBrowserActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals(SERVER + "pages/lavora-con-noi", inApp.getStringExtra("url"));
    }

    @Test
    public void startsOnTheAskedPromoAndATapFollowsItsRoute() throws Exception {
        PromoActivity promo = HomeStart.open(tap(HomeStart.home(), "promo-2"));
        ViewFlipper flipper = promo.findViewById(R.id.vfPromoFlipper);
        assertShown(promo, 2, 0xFFDA291C);

        // A move of zero length is a tap; promo 2's route opens news 1.
        touch(flipper, 200, 200);
        Intent news = shadowOf(promo).getNextStartedActivity();
        assertEquals(NewsSingleItem.class.getName(), news.getComponent().getClassName());
        assertEquals("1", news.getStringExtra("MCD_NEWS_ID"));

        // One move back shows promo 1, whose route opens the products menu.
        touch(flipper, 100, 400);
        touch(flipper, 200, 200);
        assertEquals(ProductsHomeMenu.class.getName(), shadowOf(promo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRulesButtonOpensThePdfOrElseTheBrowser() throws Exception {
        PromoActivity promo = HomeStart.open(tap(HomeStart.home(), "promo"));
        ViewFlipper flipper = promo.findViewById(R.id.vfPromoFlipper);
        // Promo 2's tile has a single child, while promo 1's tile has the rules TextView as its
        // second child.
        assertEquals(1, ((ViewGroup) flipper.getChildAt(1)).getChildCount());
        TextView rules = (TextView) ((ViewGroup) flipper.getChildAt(0)).getChildAt(1);
        assertEquals("Leggi il regolamento", rules.getText().toString());

        rules.performClick();
        // Before activities are checked, the PDF VIEW intent is started as it is.
        Intent pdf = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        String attachment = SERVER + "content/files/regolamento-promo-1.pdf";
        assertEquals(attachment, pdf.getDataString());

        // With checkActivities on, an intent that no activity resolves is refused, so the same tap
        // falls back to BrowserActivity with a viewer URL wrapping the attachment.
        shadowOf(promo.getApplication()).checkActivities(true);
        rules.performClick();
        Intent browser = shadowOf(promo).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + attachment, browser.getStringExtra("url"));
    }

    /** A finger down at fromX and up at toX on the flipper, which sits 300 px from the screen's left edge. */
    private static void touch(View flipper, float fromX, float toX) {
        // Raw X is shifted by 300 and offsetLocation(-300) brings local X back, so fromX 400 gives
        // raw 700 and local 400; the down is at 0 ms and the up at 80 ms.
        for (MotionEvent event : new MotionEvent[] {MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX + 300, 50, 0),
                MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, toX + 300, 50, 0)}) {
            event.offsetLocation(-300, 0);
            flipper.dispatchTouchEvent(event);
        }
        // Idling runs the flip and any click that the up posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShown(PromoActivity promo, int tile, int background) {
        // tile counts from 1, while the displayed child counts from 0.
        assertEquals(tile - 1, ((ViewFlipper) promo.findViewById(R.id.vfPromoFlipper)).getDisplayedChild());
        assertEquals(background, ((ColorDrawable) promo.findViewById(R.id.promoParent).getBackground()).getColor());
        FlowIndicatorImageView expected = new FlowIndicatorImageView(promo);
        // The expected dots are three, with tile selected, in the gray colour.
        expected.setup(3, tile, promo.getResources().getColor(R.color.gray));
        assertTrue("dot " + tile, draw(expected).sameAs(draw(promo.findViewById(R.id.imgPromoFlowIndicator))));
    }

    private static Bitmap draw(View view) {
        // Both views are measured exactly to 120 by 12 and drawn into bitmaps of that size, so
        // sameAs compares them pixel for pixel whatever their real layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(12, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 120, 12);
        Bitmap bitmap = Bitmap.createBitmap(120, 12, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
