/*
 * Shared steps for the home tests. home starts the splash, waits for the intent it starts and
 * builds MainActivity from it. tap finds a label by its route and clicks the menu child at the
 * same index. open builds the screen an intent names.
 */
package com.lorvinia.mcd.activities;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.LinearScrollView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.content.model.JsonWrapper;
import app.menu.MenuData;

/** The way into the screens of the home menu: the app started to its home, and a tap on one tile. */
public final class HomeStart {

    private HomeStart() {
    }

    /** Starts the app as the launcher does (the splash loads the content) and returns the home menu. */
    public static MainActivity home() throws Exception {
        install();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The splash starts the home asynchronously, so waitFor drives the looper until the intent
        // is queued.
        waitFor("the home menu", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Taps the home tile with this route ("news", "promo-2", "/pages/x"...) and returns what it started, or null. */
    public static Intent tap(MainActivity home, String route) {
        List<JsonWrapper> labels = MenuData.getInstance().getLabels();
        LinearScrollView menu = home.findViewById(R.id.home_main_menu);
        for (int i = 0; i < labels.size(); i++) {
            String url = labels.get(i).getValueOrNull("link:url").toString();
            // && binds tighter than ||. A route matches exactly, or, when it starts with a slash,
            // by its end, so "/pages/x" matches a full url that ends in /pages/x.
            if (url.equals(route) || route.startsWith("/") && url.endsWith(route)) {
                // Relies on the menu holding one child per label, in the labels' order.
                menu.container.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Takes the intent off the queue so the next tap reads its own intent; the result
                // is null when the click started nothing.
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no home tile for " + route);
    }

    /** Starts the screen an intent names, as the system would: one that finishes in onCreate is not resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(screen, intent).create();
        // A screen that finished in onCreate is left only created, because Android does not resume
        // it.
        if (!started.get().isFinishing()) started.start().postCreate(null).resume().visible();
        return started.get();
    }
}
