package com.lorvinia.mcd.activities;

import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.HomeStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.menu.MenuData;
import app.network2.NetworkStatus;
import standin.StandInServer;

/** A tap on a home tile opens the screen its route names (MainActivity.onItem), with the server's tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeRoutesTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void eachServedTileOpensItsScreenByRoute() throws Exception {
        MainActivity home = HomeStart.home();
        waitFor("the connection", () -> Boolean.TRUE.equals(NetworkStatus.isConnected()));
        Object[][] sections = {{"news", NewsHomeActivity.class}, {"promo", PromoActivity.class},
                {"ristorante", RistorantiHomeActivity.class}, {"prodotti", ProductsHomeMenu.class},
                {"cosativa", CosaTiVaHome.class}, {"mymc", MyMcHome.class}, {"mcwallet", WalletHome.class},
                {"mcdrive", McDriveWelcomeActivity.class}, {"summerdays", SummerdaysActivity.class},
                {"salvaeuro", SalvaeuroHome.class}, {"contatti", CustomerServiceActivity.class}};
        for (Object[] section : sections) {
            Intent started = tap(home, (String) section[0]);
            assertEquals(section[0].toString(), ((Class<?>) section[1]).getName(), started.getComponent().getClassName());
        }

        Intent news = tap(home, "news-3");
        assertEquals(NewsSingleItem.class.getName(), news.getComponent().getClassName());
        assertEquals("3", news.getStringExtra("MCD_NEWS_ID"));
        Intent promo = tap(home, "promo-2");
        assertEquals(PromoActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals("2", promo.getStringExtra("MCD_PROMO_ID"));

        String server = System.getProperty("mcd.server");
        Intent page = tap(home, "/pages/chi-siamo");
        assertEquals(LandscapeBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server + "pages/chi-siamo", page.getStringExtra("url"));
        Intent external = tap(home, "/pages/lavora-con-noi");
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertNull(external.getComponent());
        assertEquals(server + "pages/lavora-con-noi", external.getDataString());

        assertEquals(sections.length + 4, MenuData.getInstance().getLabels().size());
    }
}
