/*
 * Checks the survey screen in two ways: reached from the home screen's launch prompt after a
 * login, and opened with no login at all. In the first, the WebView's URL must carry an exchange
 * token that the server turns into a greeting for the logged-in user. A failed page must fall back
 * as in SummerdaysActivityTest, and the page's bridge call closes the screen. In the second, the
 * screen ends in a message dialog, and dismissing it closes the screen.
 */
package com.lorvinia.mcd.activities.survey;

import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.mymc.MyMcSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorvinia.mcd.activities.summercalendar.SummerdaysActivityTest.onlyAFailedMainPageHidesIt;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/** The survey: prompted on the home at launch, loaded with the exchange token, closed by its page. */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void homePromptOpensTheSurveyPageWhichClosesThroughTheBridge() throws Exception {
        // Logs in first; the wait after MainActivity starts needs a dialog that has
        // action1_button, not just any dialog.
        login("demo@example.com", "Demo12345");
        next();
        start(MainActivity.class, new Intent());
        waitFor("the survey prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.action1_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.action1_button).performClick();

        SurveyActivity survey = start(next(SurveyActivity.class));
        ViewGroup content = survey.findViewById(R.id.rowMainContent);
        // The WebView is taken as the container's last child.
        WebView page = (WebView) content.getChildAt(content.getChildCount() - 1);
        waitFor("the survey page", () -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        // The address is built on the server's base URL with the token as the exchange parameter;
        // fetching it yields a greeting for the logged-in account.
        assertTrue(url, url.startsWith(System.getProperty("mcd.server") + "profiling/survey?exchange="));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Ciao Mario"));
        }

        onlyAFailedMainPageHidesIt(page, content);

        ((SurveyJsBridge) shadowOf(page).getJavascriptInterface("AndroidBridge")).responseFromSurveyAuthentication(true);
        waitFor("the survey to close", survey::isFinishing);
    }

    @Test
    public void withoutATokenTheLoadingEndsInAMessage() throws Exception {
        // With no login there is no token, so the screen shows its load-failure message and hides
        // its progress dialog; it finishes only once the message is dismissed.
        SurveyActivity survey = start(SurveyActivity.class, new Intent());
        assertEquals("Impossibile caricare il sondaggio", dialogText());
        assertTrue(!survey.progressDialog.isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        waitFor("the survey to close", survey::isFinishing);
    }
}
