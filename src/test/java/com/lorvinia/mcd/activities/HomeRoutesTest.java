/*
 * Tests the home menu's routing against the server's content. Each tile route is tapped through
 * HomeStart.tap, and the intent it starts is checked for its screen class, its extras, or a view
 * action for external pages. The second test returns home through the header's button and moves
 * the home through its lifecycle as its launch mode requires. It then checks that the network
 * listener follows the live home, that going offline shows the toast and blocks routes, and that a
 * destroyed screen drops its listener.
 */
package com.lorvinia.mcd.activities;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.HomeStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import com.lorvinia.android.mcdonalds.R;

import com.lorvinia.mcd.activities.cosativa.CosaTiVaHome;
import com.lorvinia.mcd.activities.mcdrive.McDriveWelcomeActivity;
import com.lorvinia.mcd.activities.mymc.MyMcHome;
import com.lorvinia.mcd.activities.news.NewsHomeActivity;
import com.lorvinia.mcd.activities.news.NewsSingleItem;
import com.lorvinia.mcd.activities.news.PromoActivity;
import com.lorvinia.mcd.activities.products.ProductsHomeMenu;
import com.lorvinia.mcd.activities.salvaeuro.SalvaeuroHome;
import com.lorvinia.mcd.activities.stores.RistorantiHomeActivity;
import com.lorvinia.mcd.activities.summercalendar.SummerdaysActivity;
import com.lorvinia.mcd.activities.wallet.WalletHome;
import com.lorvinia.mcd.activities.webview.CustomerServiceActivity;
import com.lorvinia.mcd.activities.webview.LandscapeBrowserActivity;
import com.lorvinia.mcd.gui.LinearScrollView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import app.content.model.JsonWrapper;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.menu.MenuData;
import app.network2.NetworkStatus;
import standin.StandInServer;

/** A tap on a home tile opens the screen its route names (MainActivity.onItem), with the server's tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeRoutesTest {

    /**
     * Starts the server once for the class, before any test runs.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void eachServedTileOpensItsScreenByRoute() throws Exception {
        MainActivity home = HomeStart.home();
        // NetworkStatus.isConnected may return null at first, and the routes that need a
        // connection depend on it, so the taps wait until it reports TRUE.
        waitFor("the connection", () -> Boolean.TRUE.equals(NetworkStatus.isConnected()));
        // Each pair is a tile route and the activity class its tap must start. The route is also
        // the assertion message, so a failure names the route.
        Object[][] sections = {{"news", NewsHomeActivity.class}, {"promo", PromoActivity.class},
                {"ristorante", RistorantiHomeActivity.class}, {"prodotti", ProductsHomeMenu.class},
                {"cosativa", CosaTiVaHome.class}, {"mymc", MyMcHome.class}, {"mcwallet", WalletHome.class},
                {"mcdrive", McDriveWelcomeActivity.class}, {"summerdays", SummerdaysActivity.class},
                {"salvaeuro", SalvaeuroHome.class}, {"contatti", CustomerServiceActivity.class}};
        for (Object[] section : sections) {
            Intent started = tap(home, (String) section[0]);
            assertEquals(section[0].toString(), ((Class<?>) section[1]).getName(), started.getComponent().getClassName());
        }

        // A route with a suffix, such as news-3, opens the single item and passes the number after
        // the dash as a string extra.
        Intent news = tap(home, "news-3");
        assertEquals(NewsSingleItem.class.getName(), news.getComponent().getClassName());
        assertEquals("3", news.getStringExtra("MCD_NEWS_ID"));
        Intent promo = tap(home, "promo-2");
        assertEquals(PromoActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("2", promo.getStringExtra("MCD_PROMO_ID"));

        // For site pages, the expected url is the mcd.server base followed by the route without
        // its leading slash. chi-siamo opens in the in-app browser; lavora-con-noi becomes a VIEW
        // intent with no component, which is left to the system.
        String server = System.getProperty("mcd.server");
        Intent page = tap(home, "/pages/chi-siamo");
        assertEquals(LandscapeBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server + "pages/chi-siamo", page.getStringExtra("url"));
        Intent external = tap(home, "/pages/lavora-con-noi");
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertNull(external.getComponent());
        assertEquals(server + "pages/lavora-con-noi", external.getDataString());

        // The served labels are the 11 routes above plus news-3, promo-2 and the two pages, so 11
        // + 4 = 15.
        assertEquals(sections.length + 4, MenuData.getInstance().getLabels().size());

        // A tile with no image for the screen's density takes its colour instead.
        JsonWrapper first = MenuData.getInstance().getLabels().get(0);
        // Edits the shared MenuData label in place, so the home built next draws tile 0 from a
        // label that has no images.
        first.getJson().remove("images");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tile = ((LinearScrollView) again.findViewById(R.id.home_main_menu)).container.getChildAt(0);
        // The colour is hex text without alpha, and OR-ing 0xFF000000 makes it opaque. For
        // example, "ff0000" parses to 0xFF0000 and becomes 0xFFFF0000.
        assertEquals(0xFF000000 | Integer.parseInt(first.getText("color"), 16), ((ColorDrawable) tile.getBackground()).getColor());
    }

    /** The header's home button (CLEAR_TOP) brings the home forward as Android does by its manifest's launch mode. */
    @Test
    public void afterAReturnHomeGoingOfflineIsStillNoticed() throws Exception {
        install();
        // Kept as controllers so the lifecycles of the splash and the home can be stepped by hand,
        // as the system would step them.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor("the home menu", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash.get()).getNextStartedActivity()).setup();
        splash.pause().stop().destroy();
        waitFor("the connection", () -> Boolean.TRUE.equals(NetworkStatus.isConnected()));
        Intent news = tap(home.get(), "news");
        home.pause().stop();
        NewsHomeActivity screen = HomeStart.open(news);
        screen.goBackHome(null);
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The launch mode comes from the manifest. With singleTop, the stopped home is reused
        // through onNewIntent; otherwise CLEAR_TOP makes Android finish the old home and create a
        // new one from the intent.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(back.getComponent(), 0);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            home.restart().start().newIntent(back).resume();
        } else {
            home.destroy();
            home = Robolectric.buildActivity(MainActivity.class, back).setup();
        }
        // Reads ListenerRegistry's private map by reflection. The listener under statusExtra must
        // hold the home now in use in its base field.
        Map<String, StringListener> listeners = ReflectionHelpers.getStaticField(ListenerRegistry.class, "listeners");
        assertSame(home.get(), ReflectionHelpers.getField(listeners.get(NetworkStatus.statusExtra), "base"));

        ConnectivityManager cm = ReflectionHelpers.getStaticField(NetworkStatus.class, "connectivityManager");
        // Setting a null active network makes the connectivity manager the app holds report no
        // connection; the wait lets the app notice the change.
        shadowOf(cm).setActiveNetworkInfo(null);
        waitFor("the app to see the network gone", () -> !NetworkStatus.isConnected());
        assertEquals("Non sei connesso ad Internet!\nVerifica la connettività e riprova.", ShadowToast.getTextOfLatestToast());
        // Offline, the restaurants tile starts nothing, so tap returns null.
        assertNull(tap(home.get(), "ristorante"));

        // Building and destroying another screen must leave no listener under statusExtra.
        ActivityController<PromoActivity> closed = Robolectric.buildActivity(PromoActivity.class).setup();
        closed.pause().stop().destroy();
        assertNull(listeners.get(NetworkStatus.statusExtra));
    }
}
