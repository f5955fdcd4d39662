/*
 * Robolectric tests of the route form opened from a store page, and of how the store and route
 * pages handle touches on their map. The form is built from the intent the store page starts. It
 * checks the start and end fields, sets the travel mode and swaps or clears the two fields. Valid
 * input opens a chooser that wraps the directions URL, which route() unwraps. Failed input shows
 * an AlertDialog that alert() reads. The second test checks that InterceptorScrollView intercepts
 * a drag that begins on the map or on a view registered with addInterceptView.
 */
package com.lorvinia.mcd.activities.stores;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.stores.RistorantiHomeActivityTest.userAt;
import static com.lorvinia.mcd.activities.stores.RistorantiResultsDetailsActivityTest.label;
import static com.lorvinia.mcd.activities.stores.RistorantiResultsDetailsActivityTest.openStore;
import static com.lorvinia.mcd.activities.stores.RistorantiResultsDetailsActivityTest.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.InterceptorScrollView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.StandInServer;

/** The route form of a store: start and end address, travel mode, swap, clear and the directions it opens. */
@RunWith(RobolectricTestRunner.class)
public class RistorantiResultsCourseActivityTest {

    /**
     * Runs once before any test in this class, so every test finds StandInServer started.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    /**
     * Reads the message of the most recent AlertDialog; this throws if no dialog has been shown.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * A single long test walks one form through validation, travel modes, swap, clear, My position
     * and both back buttons, so each step depends on the state the steps before it left.
     */
    @Test
    public void routeFormNeedsBothAddressesSwapsClearsAndOpensDirections() throws Exception {
        install();
        userAt(45.473085, 9.1919);
        RistorantiResultsDetailsActivity store = openStore("1001");
        store.findViewById(R.id.routeAddressButton).performClick();
        Intent next = shadowOf(store).getNextStartedActivity();
        RistorantiResultsCourseActivity form = Robolectric.buildActivity(RistorantiResultsCourseActivity.class, next).setup().get();
        waitFor("the store on the map", () -> label(form, R.id.HeaderRowStoreTitle).length() > 0);
        assertEquals("Milano Duomo", label(form, R.id.HeaderRowStoreTitle));
        EditText start = form.findViewById(R.id.startAddress);
        EditText end = form.findViewById(R.id.endAddress);
        // The form opens with an empty, editable start field and the store's address locked in the
        // end field.
        assertEquals("", start.getText().toString());
        assertEquals("Piazza del Duomo 1, Milano", end.getText().toString());
        assertFalse(end.isEnabled());

        // Two characters are rejected, and validation then starts no activity.
        start.setText("Br");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Attenzione! controlla il campo 'Partenza'.", alert());
        assertNull(shadowOf(form).getNextStartedActivity());

        // Three characters pass, and the bus button makes the URL carry dirflg=r; spaces and the
        // comma of the store address are form-encoded as + and %2C.
        start.setText("Bra");
        form.findViewById(R.id.busButton).performClick();
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("https://maps.google.it/maps?f=d&hl=it&dirflg=r&saddr=Bra&daddr=Piazza+del+Duomo+1%2C+Milano", route(form));

        // Swap moves the locked store address into the start field and unlocks the end field, so
        // the validation message now names 'Arrivo'.
        form.findViewById(R.id.swapButton).performClick();
        assertEquals("Piazza del Duomo 1, Milano", start.getText().toString());
        assertFalse(start.isEnabled());
        assertTrue(end.isEnabled());
        end.setText("Br");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Attenzione! controlla il campo 'Arrivo'.", alert());

        // Clear returns to the opening state and does not simply empty both fields: the store
        // address goes back into the locked end field.
        form.findViewById(R.id.clearButton).performClick();
        assertEquals("", start.getText().toString());
        assertTrue(start.isEnabled());
        assertEquals("Piazza del Duomo 1, Milano", end.getText().toString());
        assertFalse(end.isEnabled());

        form.findViewById(R.id.manButton).performClick();
        // My position skips the address fields and uses coordinates, the user's as saddr and the
        // store's as daddr, and keeps the walking mode (dirflg=w) chosen just before.
        form.findViewById(R.id.myPositionButton).performClick();
        assertEquals("https://maps.google.it/maps?f=d&hl=it&dirflg=w&saddr=45.473085,9.1919&daddr=45.4641,9.1919", route(form));

        form.findViewById(R.id.backMapButton).performClick();
        Intent map = shadowOf(form).getNextStartedActivity();
        assertEquals(RistorantiResultsActivity.class.getName(), map.getComponent().getClassName());
        // Going back to the map hands the user's location on as USER_LOCATION.
        assertEquals(new LatLng(45.473085, 9.1919), map.getParcelableExtra("USER_LOCATION"));
        // Back on the form after each way back, My position opens the route again.
        form.findViewById(R.id.myPositionButton).performClick();
        assertEquals("https://maps.google.it/maps?f=d&hl=it&dirflg=w&saddr=45.473085,9.1919&daddr=45.4641,9.1919", route(form));
        form.findViewById(R.id.backSearchButton).performClick();
        assertEquals(RistorantiHomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        form.findViewById(R.id.myPositionButton).performClick();
        assertEquals("https://maps.google.it/maps?f=d&hl=it&dirflg=w&saddr=45.473085,9.1919&daddr=45.4641,9.1919", route(form));

        // Before the map is ready (handed over on the main loop's next turn) the route already knows the store.
        RistorantiResultsCourseActivity early = Robolectric.buildActivity(RistorantiResultsCourseActivity.class, next)
                .create().start().resume().get();
        // Built from the same intent but never made visible, this fresh form still produces a full
        // route, with the default dirflg=d because no travel mode was chosen on it.
        early.findViewById(R.id.myPositionButton).performClick();
        assertEquals("https://maps.google.it/maps?f=d&hl=it&dirflg=d&saddr=45.473085,9.1919&daddr=45.4641,9.1919", route(early));
    }

    @Test
    public void aDragStartingOnTheMapScrollsTheStoreAndRoutePages() throws Exception {
        install();
        RistorantiResultsDetailsActivity store = openStore("1003");
        // A down event at (20,20) falls on the map near the top of the page, and the page must
        // intercept it.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0);
        assertTrue(((InterceptorScrollView) store.findViewById(R.id.scrollViewResultDetail)).onInterceptTouchEvent(down));

        store.findViewById(R.id.routeAddressButton).performClick();
        RistorantiResultsCourseActivity form = Robolectric.buildActivity(RistorantiResultsCourseActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        waitFor("the store on the map", () -> label(form, R.id.HeaderRowStoreTitle).length() > 0);
        assertTrue(((InterceptorScrollView) form.findViewById(R.id.scrollViewCourseDetail)).onInterceptTouchEvent(down));

        // A view registered below the map takes the touches that fall on it.
        InterceptorScrollView page = form.findViewById(R.id.scrollViewCourseDetail);
        View title = form.findViewById(R.id.HeaderRowStoreTitle);
        page.addInterceptView(title);
        // Idling lets layout run, so the window positions read next are real.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] at = new int[2];
        int[] top = new int[2];
        title.getLocationInWindow(at);
        page.getLocationInWindow(top);
        // The title must sit more than 20 pixels below the page's top, so the next hit is caught
        // because of the registration and not because of the map area the earlier touch at y 20
        // used.
        assertTrue(at[1] - top[1] > 20);
        // The touch is given relative to the page: 5 pixels inside the title's left edge and at
        // its vertical middle.
        assertTrue(page.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                at[0] - top[0] + 5, at[1] - top[1] + title.getHeight() / 2f, 0)));
    }
}
