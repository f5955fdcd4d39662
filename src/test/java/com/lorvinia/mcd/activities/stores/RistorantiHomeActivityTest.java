/*
 * Tests the store finder's home screen and the results and store screens it leads to, with
 * Geocoder replaced by the PlacesGeocoder shadow. Each test grants location access or sets fixes
 * through Robolectric's LocationManager shadow. It then starts a search by address, by own
 * position or from handed coordinates. It checks the started intent and the query SiteStore keeps,
 * shaped as l:lat,lng, optionally followed by ;s: and filter ids. Background work is awaited with
 * waitFor.
 */
package com.lorvinia.mcd.activities.stores;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.DirectionsActivity;
import com.lorvinia.mcd.gui.TableRowsScrollView;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.sites.SiteStore;
import standin.StandInServer;

/** The restaurant finder's search: filters, typed address, own position, and the map list it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesGeocoder.class)
public class RistorantiHomeActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    /**
     * Builds and shows the activity, then waits for the service filter rows to arrive, since most
     * tests tap a filter or count the rows.
     */
    static RistorantiHomeActivity startHome(Intent intent) throws Exception {
        RistorantiHomeActivity home = Robolectric.buildActivity(RistorantiHomeActivity.class, intent).setup().get();
        waitFor("the service filters", () -> filterRows(home).getChildCount() > 0);
        return home;
    }

    /**
     * The filter rows sit in the first child of the filterScrollbar container, not directly in the
     * scroll view.
     */
    static ViewGroup filterRows(RistorantiHomeActivity home) {
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.filterScrollbar)).getChildAt(0);
    }

    /**
     * Finds the row whose txt_title text equals name. If no row matches, the test fails with that
     * name instead of a null cast.
     */
    private static View filterRow(RistorantiHomeActivity home, String name) {
        ViewGroup rows = filterRows(home);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewWithTag("txt_title")).getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no filter " + name);
    }

    /**
     * Types the address, taps search and waits for a started activity. Waiting uses peek, so the
     * intent is still queued and can be taken, and thereby consumed, on return.
     */
    private static Intent search(RistorantiHomeActivity home, String address) throws Exception {
        ((EditText) home.findViewById(R.id.searchInput)).setText(address);
        home.findViewById(R.id.searchButton).performClick();
        waitFor("the results screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    static String text(View row, String tag) {
        return ((TextView) row.findViewWithTag(tag)).getText().toString();
    }

    @Test
    public void addressSearchWithServiceFilterListsStoresInDistanceOrderAndOpensTheTappedOne() throws Exception {
        install();
        RistorantiHomeActivity home = startHome(new Intent());
        assertEquals(7, filterRows(home).getChildCount());
        filterRow(home, "McDrive").performClick();
        // Whatever name is typed, the geocoder will answer with this point.
        PlacesGeocoder.place = new double[]{45.473085, 9.1919};

        Intent next = search(home, "Piazza Duomo Milano");
        // The activity appends " IT" to the typed text before it asks the geocoder.
        assertEquals("Piazza Duomo Milano IT", PlacesGeocoder.asked);
        assertEquals(RistorantiResultsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new LatLng(45.473085, 9.1919), next.getParcelableExtra("USER_LOCATION"));
        assertTrue(next.getBooleanExtra("SITES_QUERY", false));

        RistorantiResultsActivity results = Robolectric.buildActivity(RistorantiResultsActivity.class, next).setup().get();
        ListView list = results.findViewById(R.id.filterResults);
        waitFor("the result list", () -> list.getAdapter().getCount() > 0);
        // McDrive stores near Milan, nearest first; Roma EUR has McDrive too but lies outside the map.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Milano Certosa", text(first, "storeName"));
        assertEquals("Viale Certosa 200", text(first, "storeAddress"));
        // Distances of a kilometre or more show one decimal and km; the own-position test below
        // shows a short distance in whole metres.
        assertEquals("5.3 km", text(first, "storeDistance"));
        assertEquals("Sesto San Giovanni", text(second, "storeName"));
        assertEquals("7.0 km", text(second, "storeDistance"));

        // Tapping a row opens the store page with that store's id, which is 102 for the first row.
        list.performItemClick(first, 0, 0);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(RistorantiResultsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, detail.getIntExtra("STORE_ID", 0));

        // Map markers are found by a content description that holds the store id, and tapping
        // marker 103 opens that store.
        ArrayList<View> markers = new ArrayList<>();
        ((MapFragment) results.getFragmentManager().findFragmentById(R.id.googlemapFragment)).getView()
                .findViewsWithText(markers, "103", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        markers.get(0).performClick();
        assertEquals(103, shadowOf(results).getNextStartedActivity().getIntExtra("STORE_ID", 0));
    }

    @Test
    public void theFilterListTakesItsAdapterAgainAfterADetach() throws Exception {
        install();
        RistorantiHomeActivity home = startHome(new Intent());
        TableRowsScrollView filters = home.findViewById(R.id.filterScrollbar);
        BindingAdapter adapter = filters.getAdapter();
        // Giving the view the adapter it already has must not add rows, so the count stays at 7.
        filters.setAdapter(adapter);
        assertEquals(7, filterRows(home).getChildCount());
        ViewGroup parent = (ViewGroup) filters.getParent();
        // Removing and re-adding the view, then setting the adapter again, must redraw the same 7
        // rows: none lost on detach and none doubled.
        parent.removeView(filters);
        parent.addView(filters);
        filters.setAdapter(adapter);
        assertEquals(7, filterRows(home).getChildCount());
    }

    static LocationManager locations() {
        // Grants both location permissions first, so every caller gets a manager the activity is
        // allowed to read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void userAt(double lat, double lng) {
        // One Location, tagged network, becomes the last known fix for both GPS and network, so
        // either provider gives the same point.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locations()).setLastKnownLocation(provider, here);
        }
    }

    private static String query() {
        // SiteStore keeps the last store query under q, and tests read it to see what the search
        // sent.
        return SiteStore.getInstance().getSettings().get("q");
    }

    @Test
    public void ownPositionOrHandedCoordinatesOpenTheStoresAroundThem() throws Exception {
        install();
        userAt(45.5, 9.14);
        // With MCD_NEAREST_STORE the screen searches straight away around the last known fix, with
        // no tap.
        RistorantiHomeActivity nearest = startHome(new Intent().putExtra("MCD_NEAREST_STORE", true));
        Intent next = shadowOf(nearest).getNextStartedActivity();
        assertEquals(RistorantiResultsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new LatLng(45.5, 9.14), next.getParcelableExtra("USER_LOCATION"));
        assertEquals("l:45.5,9.14", query());

        // Coordinates passed as strings, with ubiest set to geofan, are parsed into the search
        // point in place of the user's position.
        Intent fromMcDrive = new Intent().putExtra("ubiest", "geofan").putExtra("lat", "45.0625").putExtra("lng", "7.6781");
        RistorantiHomeActivity handed = startHome(fromMcDrive);
        assertEquals(new LatLng(45.0625, 7.6781), shadowOf(handed).getNextStartedActivity().getParcelableExtra("USER_LOCATION"));
        assertEquals("l:45.0625,7.6781", query());
    }

    @Test
    public void myPositionOnTheMapOfAnAddressSearchAfterAnOwnPositionOneListsDistancesFromTheUser() throws Exception {
        install();
        userAt(45.5, 9.14);
        RistorantiHomeActivity home = startHome(new Intent());
        home.findViewById(R.id.myPositionButton).performClick();
        // The own-position search intent is taken out of the queue here, so search() waits for the
        // address search's intent and does not return this one.
        waitFor("the own-position search", () -> shadowOf(home).peekNextStartedActivity() != null);
        shadowOf(home).getNextStartedActivity();
        // The address search is centred on this point, and the results first list the stores
        // around it.
        PlacesGeocoder.place = new double[]{41.8305, 12.47};
        RistorantiResultsActivity results = Robolectric.buildActivity(RistorantiResultsActivity.class,
                search(home, "Roma")).setup().get();
        ListView list = results.findViewById(R.id.filterResults);
        waitFor("the stores around the address", () -> list.getAdapter().getCount() > 0);

        // The results' own-position button searches again around the user at 45.5, 9.14, so the
        // nearest store becomes Milano Certosa, 244 m away.
        results.findViewById(R.id.myPositionButton).performClick();
        waitFor("the stores around the user", () -> list.getAdapter().getCount() > 0
                && text(list.getAdapter().getView(0, null, list), "storeName").equals("Milano Certosa"));
        assertEquals("244 m", text(list.getAdapter().getView(0, null, list), "storeDistance"));
    }

    @Test
    public void aSecondTapDeselectsAFilterAndTheQueryNamesOnlyWhatIsSet() throws Exception {
        install();
        ActivityController<RistorantiHomeActivity> screen = Robolectric.buildActivity(RistorantiHomeActivity.class).setup();
        RistorantiHomeActivity home = screen.get();
        waitFor("the service filters", () -> filterRows(home).getChildCount() > 0);
        PlacesGeocoder.place = new double[]{45.4641, 9.1919};
        // With no filter checked, the query has only the l: part.
        search(home, "Milano");
        assertEquals("l:45.4641,9.1919", query());

        View mcDrive = filterRow(home, "McDrive");
        mcDrive.performClick();
        // Two checked filters add ;s: with their ids, 1 for the filter tapped first and 4 for
        // Parcheggio.
        filterRow(home, "Parcheggio").performClick();
        search(home, "Milano");
        assertEquals("l:45.4641,9.1919;s:1,4", query());

        // A second tap unchecks the filter: its check image loses its drawable, and only id 4 is
        // sent.
        mcDrive.performClick();
        assertNull(((ImageView) mcDrive.findViewWithTag("check_container")).getDrawable());
        assertNotNull(((ImageView) filterRow(home, "Parcheggio").findViewWithTag("check_container")).getDrawable());
        search(home, "Milano");
        assertEquals("l:45.4641,9.1919;s:4", query());

        // Back from the results, the rows are drawn again unchecked, and the search follows what they show.
        screen.pause().stop().restart().start().resume();
        assertNull(((ImageView) filterRow(home, "Parcheggio").findViewWithTag("check_container")).getDrawable());
        search(home, "Milano");
        assertEquals("l:45.4641,9.1919", query());

        ((EditText) home.findViewById(R.id.searchInput)).setText("M");
        // A one-letter entry is refused with an alert, and no results screen starts.
        home.findViewById(R.id.searchButton).performClick();
        assertEquals("Campo di ricerca non compilato",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withEveryProviderOffTheUserIsAskedToTurnOneOn() throws Exception {
        install();
        LocationManager locations = locations();
        // With every listed provider disabled, the activity has no way to get a position.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        RistorantiHomeActivity home = startHome(new Intent());
        home.findViewById(R.id.myPositionButton).performClick();

        AlertDialog ask = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is skipped, and the last plain alert
            // shown is the request to turn location on.
            if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog)) ask = (AlertDialog) shown;
        }
        assertEquals("Attenzione! \u00e8 necessario attivare la localizzazione GPS", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click reaches its listener through a main looper message, so the looper is idled
        // before the settings intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // While the user is in the settings, a progress dialog waits for a position.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        // Declining on the alert ends the wait without starting any search.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("the wait to end", () -> !waiting.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutAFixTheSearchWaitsForTheFirstOne() throws Exception {
        install();
        LocationManager locations = locations();
        RistorantiHomeActivity home = startHome(new Intent());
        home.findViewById(R.id.myPositionButton).performClick();
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5323);
        fix.setLongitude(9.2218);
        // The fix goes to both providers, so the wait ends whichever provider the activity listens
        // to.
        shadowOf(locations).simulateLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(locations).simulateLocation(LocationManager.NETWORK_PROVIDER, fix);
        waitFor("the search around the fix", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertFalse(waiting.isShowing());
        assertEquals(new LatLng(45.5323, 9.2218), shadowOf(home).getNextStartedActivity().getParcelableExtra("USER_LOCATION"));
        assertEquals("l:45.5323,9.2218", query());
    }

    @Test
    public void theWaitClosedBeforeAnyFixEndsWithoutASearch() throws Exception {
        install();
        locations();
        RistorantiHomeActivity home = startHome(new Intent());
        home.findViewById(R.id.myPositionButton).performClick();
        // Reads the private locationThread field declared on DirectionsActivity to get the thread
        // that waits for a fix.
        Field thread = DirectionsActivity.class.getDeclaredField("locationThread");
        thread.setAccessible(true);
        Thread wait = (Thread) thread.get(home);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        // Any exception thrown in the waiting thread is stored so the test can assert there was
        // none.
        wait.setUncaughtExceptionHandler((t, e) -> failure.set(e));
        ShadowDialog.getLatestDialog().dismiss();
        // The join makes sure the thread has finished after the dismissal before anything is
        // asserted.
        wait.join();
        assertNull(failure.get());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aFirstFixAfterTheWaitGaveUpStillStartsTheSearch() throws Exception {
        install();
        LocationManager locations = locations();
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, false);
        }
        RistorantiHomeActivity home = startHome(new Intent());
        home.findViewById(R.id.myPositionButton).performClick();
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Switching GPS on without any fix lets the wait give up, which closes the dialog and
        // starts nothing.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        waitFor("the wait to give up", () -> !waiting.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.0625);
        fix.setLongitude(7.6781);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Reports a first satellite fix after 1500 ms with a last known location in place, and
        // that must still start the search around that location.
        shadowOf(locations).simulateGnssStatusFirstFix(1500);
        waitFor("the search around the first fix", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(new LatLng(45.0625, 7.6781), shadowOf(home).getNextStartedActivity().getParcelableExtra("USER_LOCATION"));
    }

    @Test
    public void whenTheResultsOpenBeforeTheServicesArriveTheStorePageStillShowsThem() throws Exception {
        install();
        userAt(45.5, 9.14);
        // A paused executor holds AsyncTask work, so background tasks started while it is in place
        // stay queued while the results screen is built.
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        RistorantiHomeActivity nearest = Robolectric.buildActivity(RistorantiHomeActivity.class,
                new Intent().putExtra("MCD_NEAREST_STORE", true)).setup().get();
        RistorantiResultsActivity results = Robolectric.buildActivity(RistorantiResultsActivity.class,
                shadowOf(nearest).getNextStartedActivity()).setup().get();
        // reset puts back the normal executor before runAll runs the held tasks, so later tasks
        // are not held as well.
        ShadowPausedAsyncTask.reset();
        network.runAll();
        ListView list = results.findViewById(R.id.filterResults);
        waitFor("the result list", () -> list.getAdapter().getCount() > 0);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Milano Certosa", text(first, "storeName"));
        list.performItemClick(first, 0, 0);
        RistorantiResultsDetailsActivity store = Robolectric.buildActivity(RistorantiResultsDetailsActivity.class,
                shadowOf(results).getNextStartedActivity()).setup().get();
        // The store page must end up with all 6 services, even though they arrived after the
        // results screen opened.
        waitFor("the store's services", () -> ((ViewGroup) store.findViewById(R.id.ServicesList)).getChildCount() == 6);
    }
}
