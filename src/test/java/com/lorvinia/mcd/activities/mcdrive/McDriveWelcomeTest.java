/*
 * Exercises the McDrive welcome screen against the server StandInServer starts. It covers device
 * registration, automatic login from a stored token, the handling of an expired token, and the
 * Facebook, login and registration entries. The Facebook flows are reached two ways: by clicking
 * the button, which fails, and by handing a Graph profile straight to the screen through
 * ListenerRegistry under FacebookHelper.GRAPH_CALLBACK. All screen checks go through the
 * McDriveTests helpers next, alert and storedToken.
 */
package com.lorvinia.mcd.activities.mcdrive;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.mcdrive.registration.FBRegistrationActivity;
import com.lorvinia.mcd.activities.mcdrive.registration.RegistrationActivity;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.events.ListenerRegistry;
import social.login.FacebookHelper;
import standin.StandInServer;

/** The McDrive entry: device registration, the stored token's login, and the Facebook, registration and login buttons. */
@RunWith(RobolectricTestRunner.class)
public class McDriveWelcomeTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Test
    public void registersTheDeviceThenShowsTheButtonsThatOpenLoginAndRegistration() throws Exception {
        install();
        McDriveWelcomeActivity welcome = open(McDriveWelcomeActivity.class);
        // The screen registers the device in the background, and the wait ends once GlobalData
        // holds a uuid.
        waitFor("the device's uuid", () -> app().getMcdriveUuid() != null);
        // Calling the device endpoint again with the same ident and type must return the uuid the
        // app stored, so registration is stable per device.
        assertEquals(call(false, "mcdrive/device", "ident", app().getOrCreateDeviceId(), "type", "android")
                .getJSONObject("data").getString("uuid"), app().getMcdriveUuid());
        assertNotNull(welcome.findViewById(R.id.fb_connect));
        ViewGroup main = welcome.findViewById(R.id.rowMainContent);
        // The main row must be laid out with a real width, and its first child must fill it.
        assertTrue(main.getWidth() > 0);
        assertEquals(main.getWidth(), main.getChildAt(0).getWidth());
        welcome.findViewById(R.id.login).performClick();
        next(welcome, LoginActivity.class);
        welcome.findViewById(R.id.email_reg).performClick();
        next(welcome, RegistrationActivity.class);
    }

    @Test
    public void aStoredTokenLogsInByItselfAndOpensTheMainMenu() throws Exception {
        install();
        String token = logIn();
        // The token stays stored but the client is cleared, so only the stored token can log the
        // user back in.
        app().initClient(null);
        McDriveWelcomeActivity welcome = open(McDriveWelcomeActivity.class);
        next(welcome, MCDriveMainMenu.class);
        assertTrue(welcome.isFinishing());
        assertEquals("demo", app().getClient().getUsername());
        // The login replaces the stored token with a new one.
        assertNotEquals(token, storedToken());
    }

    @Test
    public void anExpiredTokenShowsItsAlertAndTheWelcomeButtons() throws Exception {
        install();
        // The server does not accept this token, so the screen must treat the session as expired.
        FileStorage.saveEncrypted(AppConfig.TOKEN.getValue(), "expired", app());
        McDriveWelcomeActivity welcome = open(McDriveWelcomeActivity.class);
        alert("La tua sessione è scaduta. Effettua di nuovo il login.");
        assertNotNull(welcome.findViewById(R.id.login));
        // The expired token is deleted, and no other screen is started.
        assertNull(storedToken());
        assertNull(shadowOf(welcome).peekNextStartedActivity());
    }

    @Test
    public void facebookLoginThroughTheStandInFailsWithItsAlert() throws Exception {
        install();
        McDriveWelcomeActivity welcome = open(McDriveWelcomeActivity.class);
        welcome.findViewById(R.id.fb_connect).performClick();
        // Clicking the button goes through the Facebook helper and ends in this failure alert.
        alert("Login con facebook non riuscito");
        // A server reply that is not JSON reaches the callback without "data".
        new FacebookLoginCallback(welcome, "{}").onResult(new JSONObject().put("error", "internal_server_error"));
        // This alert's text differs from the previous one, so it proves the callback itself
        // handled the reply without "data".
        alert("Login con Facebook non riuscito.");
    }

    /** The Graph "/me" reply reaches the screen as FacebookHelper hands it on; the Facebook stand-in never gives one. */
    @Test
    public void aFacebookProfileLogsAKnownUserInAndSendsANewOneToRegistration() throws Exception {
        install();
        McDriveWelcomeActivity welcome = open(McDriveWelcomeActivity.class);
        // Called directly so the screen waits for the Graph reply that the dispatch on the next
        // line delivers.
        welcome.loginWithFacebook();
        ListenerRegistry.dispatch(FacebookHelper.GRAPH_CALLBACK, "{\"id\":\"fb77\",\"name\":\"Ada Neri\","
                + "\"first_name\":\"Ada\",\"last_name\":\"Neri\",\"email\":\"ada@example.com\"}");
        // An email with no account sends the user to Facebook registration, carrying the id, the
        // email as "username" and the last name.
        Intent registration = next(welcome, FBRegistrationActivity.class);
        assertEquals("fb77", registration.getStringExtra("id"));
        assertEquals("ada@example.com", registration.getStringExtra("username"));
        assertEquals("Neri", registration.getStringExtra("last_name"));

        ListenerRegistry.dispatch(FacebookHelper.GRAPH_CALLBACK, "{\"id\":\"fb78\",\"name\":\"Mario Rossi\","
                + "\"first_name\":\"Mario\",\"last_name\":\"Rossi\",\"email\":\"demo@example.com\"}");
        // An email that matches an existing account logs in, records the Facebook id on the client
        // and stores a token.
        next(welcome, LandingActivity.class);
        assertEquals("fb78", app().getClient().getFacebookUid());
        assertNotNull(storedToken());
    }
}
