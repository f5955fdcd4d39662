/*
 * Robolectric tests of the results screen: a list of stores that follows the map camera, a bottom
 * sheet opened and closed by its handle, and a My position button that works before the map is
 * ready or before a location fix exists. The screen is built from the intent the home screen
 * starts, or from an intent carrying a USER_LOCATION LatLng. Each test calls install() first, and
 * the user's location is set through helpers from RistorantiHomeActivityTest. Stores arrive
 * asynchronously, so the tests poll with waitFor or idle the main looper before asserting.
 */
package com.lorvinia.mcd.activities.stores;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.stores.RistorantiHomeActivityTest.startHome;
import static com.lorvinia.mcd.activities.stores.RistorantiHomeActivityTest.locations;
import static com.lorvinia.mcd.activities.stores.RistorantiHomeActivityTest.text;
import static com.lorvinia.mcd.activities.stores.RistorantiHomeActivityTest.userAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.DragHandler;
import com.lorvinia.mcd.gui.InterceptorScrollView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInServer;

/** The results map: its list follows the visible map area, and the list sheet's handle opens and closes it. */
@RunWith(RobolectricTestRunner.class)
public class RistorantiResultsActivityTest {

    /**
     * Runs once before any test in this class, so every test finds StandInServer started.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    private static void tap(DragHandler handle) {
        // An ACTION_UP at (10,10) with no preceding ACTION_DOWN is enough for the handle to count
        // a tap.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling the main looper for a second runs the scroll work the tap posts, so the sheet's
        // scroll position can be checked right afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void panningListsTheStoresInViewAndTheHandleOpensAndClosesTheList() throws Exception {
        install();
        // The home screen is started at the Milan coordinates, and the results screen is built
        // from the intent it starts.
        RistorantiHomeActivity home = startHome(new Intent().putExtra("lat", "45.473085").putExtra("lng", "9.1919"));
        RistorantiResultsActivity results = Robolectric.buildActivity(RistorantiResultsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = results.findViewById(R.id.filterResults);
        // The list fills only after the asynchronous store lookup, so it is polled instead of read
        // at once.
        waitFor("the result list", () -> list.getAdapter().getCount() > 0);
        assertEquals("Milano Duomo", text(list.getAdapter().getView(0, null, list), "storeName"));
        // A recycled row of another layout is not reused for a store.
        View other = LayoutInflater.from(results).inflate(R.layout.item, list, false);
        // An unsuitable convertView must be replaced by a fresh store row; reusing it would leave
        // no storeName field to read.
        assertEquals("Milano Duomo", text(list.getAdapter().getView(0, other, list), "storeName"));

        ((MapFragment) results.getFragmentManager().findFragmentById(R.id.googlemapFragment))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.8305, 12.47), 11f)));
        // The camera move reaches the screen through the main looper, and the list refreshes from
        // the new visible area only after idling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At zoom 11 around 41.8305,12.47 exactly two stores are in view, Roma Termini first and
        // then Roma EUR, so both the count and the order are checked.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Roma Termini", text(list.getAdapter().getView(0, null, list), "storeName"));
        assertEquals("Roma EUR", text(list.getAdapter().getView(1, null, list), "storeName"));

        InterceptorScrollView sheet = results.findViewById(R.id.mapScrollView);
        DragHandler handle = results.findViewById(R.id.dracombra);
        assertEquals(0, sheet.getScrollY());
        tap(handle);
        float density = results.getResources().getDisplayMetrics().density;
        // When open, the sheet scrolls to its height minus the handle height plus 2dp; for
        // example, with a sheet of 800, a handle of 40 and density 2 this gives 800 - 40 + 4 =
        // 764.
        assertEquals(sheet.getHeight() - handle.getMeasuredHeight() + (int) (density * 2), sheet.getScrollY());
        tap(handle);
        assertEquals(0, sheet.getScrollY());

        // The back button on the map leads to the search screen.
        results.findViewById(R.id.backSearchButton).performClick();
        assertEquals(RistorantiHomeActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myPositionTappedBeforeTheMapIsReadyCentersTheMapOnTheUserOnceItIs() throws Exception {
        install();
        // The user is placed in Milan while the intent centres the map on Rome, so finding Milano
        // Duomo proves the click moved the map.
        userAt(45.473085, 9.1919);
        // Created and resumed, but the map is handed over only on the main loop's next turn.
        ActivityController<RistorantiResultsActivity> screen = Robolectric.buildActivity(RistorantiResultsActivity.class,
                new Intent().putExtra("USER_LOCATION", new LatLng(41.8305, 12.47))).create().start().resume();
        RistorantiResultsActivity results = screen.get();
        // The click happens before the map exists; the screen has to keep the request and apply it
        // when the map arrives.
        results.findViewById(R.id.myPositionButton).performClick();
        // Making the screen visible lets the looper deliver the map, which then runs the pending
        // centring.
        screen.visible();
        ListView list = results.findViewById(R.id.filterResults);
        waitFor("the result list", () -> list.getAdapter().getCount() > 0);
        assertEquals("Milano Duomo", text(list.getAdapter().getView(0, null, list), "storeName"));
    }

    @Test
    public void myPositionWithoutAFixWaitsForOneAndTheMapStaysOpen() throws Exception {
        install();
        // No fix is set up here, so the click has to wait for a location update.
        LocationManager locations = locations();
        RistorantiResultsActivity results = Robolectric.buildActivity(RistorantiResultsActivity.class,
                new Intent().putExtra("USER_LOCATION", new LatLng(41.8305, 12.47))).setup().get();
        results.findViewById(R.id.myPositionButton).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.473085);
        fix.setLongitude(9.1919);
        // The same fix is sent through both the GPS and the network provider, so it arrives
        // whichever provider the screen listens to.
        shadowOf(locations).simulateLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(locations).simulateLocation(LocationManager.NETWORK_PROVIDER, fix);
        ListView list = results.findViewById(R.id.filterResults);
        waitFor("the stores around the user", () -> list.getAdapter().getCount() > 0
                && text(list.getAdapter().getView(0, null, list), "storeName").equals("Milano Duomo"));
        // Waiting for a fix must not close the screen.
        assertFalse(results.isFinishing());
    }
}
