/*
 * Runs the whole start against the server. The splash loads the content, starts MainActivity and
 * finishes, and the home built from that intent must show one tile per served label. Both screens
 * are saved as pictures, and native graphics mode lets those pictures hold real drawing.
 */
package com.lorvinia.mcd.activities;

import static com.lorvinia.mcd.AppTestSupport.saveScreen;
import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.gui.LinearScrollView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.menu.MenuData;
import standin.StandInServer;

/** The start: the splash loads the content from the server and hands over to the home menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Starts the server once for the class, before any test runs.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void splashLoadsContentAndOpensHomeMenuWithServedLabels() throws Exception {
        install();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Saved right after setup, before the content arrives, so the picture shows the splash as
        // it is first drawn.
        saveScreen(splash.get(), "splash");

        waitFor("the home screen to be opened", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash must finish itself once it hands over to the home.
        assertTrue(splash.get().isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        LinearScrollView menu = home.findViewById(R.id.home_main_menu);
        // The count is taken from what the server serves now, so the test holds for whatever
        // labels it returns, as long as there is at least one.
        int served = servedContent().getJSONArray("labels").length();
        assertTrue(served > 0);
        assertEquals(served, menu.container.getChildCount());
        assertEquals(served, MenuData.getInstance().getLabels().size());
        saveScreen(home, "home");
    }

    private static JSONObject servedContent() throws Exception {
        // Requests the content with v=android, then reads the whole body as UTF-8 and parses it as
        // one JSON object.
        String url = System.getProperty("mcd.server") + "content?v=android";
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
