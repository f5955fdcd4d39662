/*
 * Robolectric tests of the store page, which the home screen opens when it is started with a store
 * id. openStore, label and route are shared with the route form tests. The page shows the store's
 * header, its services and a grid of hours that can switch between hour sets. It also starts a
 * phone call, a map query, the route form, a directions chooser and the way back to the map. Each
 * test calls install() first, and where a distance or a route depends on the user, userAt sets the
 * user's position.
 */
package com.lorvinia.mcd.activities.stores;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.stores.RistorantiHomeActivityTest.startHome;
import static com.lorvinia.mcd.activities.stores.RistorantiHomeActivityTest.text;
import static com.lorvinia.mcd.activities.stores.RistorantiHomeActivityTest.userAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.components.ImageLoaderView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** A store's page: opened by its McDonald's id, with contacts, services, opening hours and routes. */
@RunWith(RobolectricTestRunner.class)
public class RistorantiResultsDetailsActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    /** The home screen opened with a McDonald's store id, as a link does, and the store page it opens. */
    static RistorantiResultsDetailsActivity openStore(String mcdid) throws Exception {
        // The id goes in the intent's "id" extra; the home screen starts the store page on its own
        // once the store is found.
        RistorantiHomeActivity home = startHome(new Intent().putExtra("id", mcdid));
        // peek leaves the intent queued, so the get that follows still receives it.
        waitFor("the store page", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RistorantiResultsDetailsActivity.class.getName(), next.getComponent().getClassName());
        RistorantiResultsDetailsActivity store = Robolectric.buildActivity(RistorantiResultsDetailsActivity.class, next).setup().get();
        // The page is returned only once the title is filled, so callers can read the store's
        // details at once.
        waitFor("the store on the map", () -> label(store, R.id.HeaderRowStoreTitle).length() > 0);
        return store;
    }

    static String label(Activity screen, int id) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Joins the texts of one column of the hours grid with "|", for example "Lun|Mar|Mer|Gio".
     * Every child must be a TextView, so this cannot read a column that holds an image badge.
     */
    private static String column(RistorantiResultsDetailsActivity store, int index) {
        ViewGroup column = (ViewGroup) ((ViewGroup) store.findViewById(R.id.levelGroup)).getChildAt(index);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < column.getChildCount(); i++) {
            out.append(i > 0 ? "|" : "").append(((TextView) column.getChildAt(i)).getText());
        }
        return out.toString();
    }

    static String route(Activity screen) {
        // Takes the next started activity off the queue, so each route check consumes exactly one
        // intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The returned URL comes from the ACTION_VIEW intent wrapped inside the chooser.
        return view.getDataString();
    }

    @Test
    public void storeIdOpensItsPageWithHoursServicesCallAndRoutes() throws Exception {
        install();
        userAt(45.473085, 9.1919);
        RistorantiResultsDetailsActivity store = openStore("1001");
        assertEquals("Milano Duomo", label(store, R.id.HeaderRowStoreTitle));
        assertEquals("Piazza del Duomo 1", label(store, R.id.HeaderRowStoreAddress));
        assertEquals("0 m", label(store, R.id.HeaderRowStoreDistance));
        assertEquals(4, ((ViewGroup) store.findViewById(R.id.ServicesList)).getChildCount());

        // Columns 0 and 3 hold the day names and columns 1 and 4 the hours beside them, Monday to
        // Thursday and then Friday to Sunday.
        assertEquals("Lun|Mar|Mer|Gio", column(store, 0));
        assertEquals("07:00 - 23:00|07:00 - 23:00|07:00 - 23:00|07:00 - 23:00", column(store, 1));
        assertEquals("Ven|Sab|Dom", column(store, 3));
        assertEquals("07:00 - 01:00|07:00 - 01:00|07:00 - 01:00", column(store, 4));
        // This store has no drive-through hours, so that button is disabled.
        assertFalse(store.findViewById(R.id.mcDriveHoursButton).isEnabled());
        store.findViewById(R.id.colazioneHoursButton).performClick();
        // The breakfast button replaces the hours in place: column 4 now shows 07:00 - 20:00.
        assertEquals("07:00 - 20:00|07:00 - 20:00|07:00 - 20:00", column(store, 4));

        store.findViewById(R.id.CallmeText).performClick();
        Intent call = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent's tel: data is the store's phone number as given.
        assertEquals("tel:02 0000001", call.getDataString());

        store.findViewById(R.id.LocalPageRow).performClick();
        // The local page row opens a map query at the store's coordinates, 45.4641,9.1919.
        assertEquals("https://maps.google.com/?q=45.4641,9.1919", shadowOf(store).getNextStartedActivity().getDataString());

        store.findViewById(R.id.routeAddressButton).performClick();
        Intent form = shadowOf(store).getNextStartedActivity();
        assertEquals(RistorantiResultsCourseActivity.class.getName(), form.getComponent().getClassName());
        // The form receives the store's numeric id 101, not the id 1001 that opened the page.
        assertEquals(101, form.getIntExtra("STORE_ID", 0));

        store.findViewById(R.id.routePositionButton).performClick();
        // The route from position goes from the user's coordinates to the store's, in driving
        // mode.
        assertEquals("https://maps.google.it/maps?f=d&hl=it&dirflg=d&saddr=45.473085,9.1919&daddr=45.4641,9.1919", route(store));
    }

    @Test
    public void roundTheClockHoursShowTheirBadgeAndMissingHoursCannotBeChosen() throws Exception {
        install();
        RistorantiResultsDetailsActivity store = openStore("1002");
        ViewGroup hours = store.findViewById(R.id.levelGroup);
        // For a store open around the clock, the first cell of column 0 is an ImageLoaderView
        // badge and not a day name.
        assertTrue(((ViewGroup) hours.getChildAt(0)).getChildAt(0) instanceof ImageLoaderView);
        assertEquals(store.getString(R.string.h247su7text), column(store, 1));
        // Column 3 is hidden when the store has no second row of days.
        assertEquals(View.GONE, hours.getChildAt(3).getVisibility());
        // Here the breakfast hours are missing and cannot be chosen, while the drive-through hours
        // exist.
        assertFalse(store.findViewById(R.id.colazioneHoursButton).isEnabled());
        assertTrue(store.findViewById(R.id.mcDriveHoursButton).isEnabled());
        assertEquals(6, ((ViewGroup) store.findViewById(R.id.ServicesList)).getChildCount());
    }

    @Test
    public void backToTheMapShowsTheStoresAroundTheUser() throws Exception {
        install();
        userAt(45.473085, 9.1919);
        RistorantiResultsDetailsActivity store = openStore("1001");
        store.findViewById(R.id.backMapButton).performClick();
        Intent map = shadowOf(store).getNextStartedActivity();
        assertEquals(RistorantiResultsActivity.class.getName(), map.getComponent().getClassName());
        // The back button hands the user's position on, so the map opens around the user.
        assertEquals(new LatLng(45.473085, 9.1919), map.getParcelableExtra("USER_LOCATION"));

        RistorantiResultsActivity results = Robolectric.buildActivity(RistorantiResultsActivity.class, map).setup().get();
        ListView list = results.findViewById(R.id.filterResults);
        waitFor("the stores around the user", () -> list.getAdapter().getCount() > 0);
        assertEquals("Milano Duomo", text(list.getAdapter().getView(0, null, list), "storeName"));
        // The list row shows its own distance text, 999 m, for the store.
        assertEquals("999 m", text(list.getAdapter().getView(0, null, list), "storeDistance"));

        store.findViewById(R.id.backSearchButton).performClick();
        // The search button is checked on the same store page after the map intent has been
        // consumed.
        assertEquals(RistorantiHomeActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
    }
}
