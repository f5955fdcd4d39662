/*
 * Shared steps for the MyMc and wallet tests under Robolectric. freshStart resets the app and the
 * MyMcAccount singleton, start takes a screen through its lifecycle, and next pops the intent of
 * the screen the app asked for, so tests chain a tap, next and start. online, next, dialogText and
 * login wait through AppTestSupport.waitFor for work the app finishes later. server calls the
 * server at the mcd.server system property directly, without the app, to read its outbox or its
 * data.
 */
package com.lorvinia.mcd.activities.mymc;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.api.request.MyMcAccount;
import app.network2.NetworkStatus;

/** Steps the MyMc and wallet tests share: screens, the account login, dialogs, plain server calls. */
public final class MyMcSteps {

    /**
     * Holds only static steps, so it is never instantiated.
     */
    private MyMcSteps() {
    }

    /** A fresh app process: the account singleton forgets the session of an earlier test. */
    public static void freshStart() {
        // The three fields are cleared after install, because the singleton outlives a single test
        // in the same process.
        install();
        MyMcAccount.getInstance().setSession(null);
        MyMcAccount.getInstance().setPassword(null);
        MyMcAccount.getInstance().setPrivacies(null);
    }

    /** Starts a screen as Android does: one that finishes in onCreate is not started or resumed. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        // When onCreate has already called finish, Android would not start or resume the screen,
        // so it is returned just created; otherwise it is taken through start, postCreate, resume
        // and visible like a launched screen.
        return controller.get().isFinishing() ? controller.get() : controller.start().postCreate(null).resume().visible().get();
    }

    public static <T extends Activity> T start(Intent intent) throws Exception {
        // The class comes from the intent's component name, so the intent must be explicit; an
        // implicit intent has no component.
        @SuppressWarnings("unchecked")
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Waits until the device reports the network, as the app's monitor sees it. */
    public static void online() throws Exception {
        waitFor("the network", () -> Boolean.TRUE.equals(NetworkStatus.isConnected()));
    }

    /** The next screen the app starts. */
    public static Intent next() throws Exception {
        // peek waits without consuming; getNextStartedActivity then removes the intent, so
        // successive calls return the started screens one at a time in order.
        waitFor("a screen to be started",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Intent next(Class<?> expected) throws Exception {
        Intent intent = next();
        // Fails the test when the app started some other screen than the one expected.
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The body of the dialog last shown, once one is showing. */
    public static String dialogText() throws Exception {
        // Matches only a showing dialog that has the dTextBody view, so a dialog built on another
        // layout keeps the wait going.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dTextBody) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dTextBody)).getText().toString();
    }

    /**
     * Sets the text directly without key events, so text watchers run but no IME or key listener
     * is involved.
     */
    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Logs in on the login screen and returns it once the reply has moved the app on. */
    public static MyMcLogin login(String email, String password) throws Exception {
        // The login is reached from MyMc home (which may forward a user already logged in).
        start(MyMcHome.class, new Intent());
        online();
        // Drops intents already started, such as the home forwarding a logged-in user, so the next
        // call to next sees what the login leads to.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MyMcLogin login = start(MyMcLogin.class, new Intent());
        // The credentials are typed only once the app info has set the privacies, which freshStart
        // had cleared.
        waitFor("the app info", () -> MyMcAccount.getInstance().getPrivacies() != null);
        type(login, R.id.login_username_input, email);
        type(login, R.id.login_password_input, password);
        login.clickLogin(null);
        return login;
    }

    /** Logs in and opens the profile screen the login leads to. */
    public static MyMcUserProfile loggedIn(String email) throws Exception {
        // Every account is logged in with the same password, Demo12345, whatever the address.
        login(email, "Demo12345");
        return start(next(MyMcUserProfile.class));
    }

    /** A plain call to the stand-in server (not the app): its outbox, its till. */
    public static JSONObject server(String method, String path, String form, String bearer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mcd.server") + path).openConnection();
        c.setRequestMethod(method);
        // The vapi header goes with every call, with or without a token.
        c.setRequestProperty("vapi", "v1");
        if (bearer != null) {
            c.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        // With a form the body is written as UTF-8 and the connection switches to output; no
        // content type is set here.
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // A status of 400 or more is read from the error stream, so a failed call still returns
        // its JSON body instead of throwing; a body that is not JSON makes the JSONObject
        // constructor throw.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
