/*
 * Static helpers that the McDrive test classes import. call sends requests straight to the server
 * at the "mcd.server" system property. logIn saves the token and the client as the app does. open
 * and start return activities already taken through Robolectric's setup(), so their views exist at
 * once. next and alert wait with AppTestSupport.waitFor and consume what they match, so each
 * started intent or alert is checked once. The static lastAlert field carries over between calls
 * in the same JVM.
 */
package com.lorvinia.mcd.activities.mcdrive;

import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.application.GlobalData;
import com.lorvinia.mcd.core.system.FileStorage;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** What the McDrive tests share: calls to the stand-in server, logging in, list taps, alerts and started screens. */
public final class McDriveTests {

    /**
     * The dialog the last alert() call returned. A later call only accepts a different instance,
     * so two alerts with the same message are not mistaken for one.
     */
    private static AlertDialog lastAlert;

    private McDriveTests() {
    }

    /** A form POST, or a GET with the pairs as its query, to the server path; its JSON reply. */
    public static JSONObject call(boolean get, String path, String... pairs) throws Exception {
        // The pairs are read two at a time, name then value, and only values are URL-encoded. For
        // example, ("username", "demo", "password", "x y") gives "username=demo&password=x+y". An
        // odd count throws at pairs[i + 1].
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        // The path is appended directly to "mcd.server", so that property must end with a slash. A
        // GET always adds "?", even with no pairs.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mcd.server") + path + (get ? "?" + form : "")).openConnection();
        if (!get) {
            // setDoOutput makes HttpURLConnection send a POST carrying the form body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Error statuses are read from the error stream, so the server's JSON error reply is still
        // parsed. A body that is not JSON throws.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void register(String username, String email, String password) throws Exception {
        // Every registration uses the same name and surname and sets both privacy flags to "1".
        call(false, "mcdrive/register", "email", email, "username", username, "password", password,
                "name", "Gio", "surname", "Rossi", "privacy1", "1", "privacy2", "1");
    }

    public static GlobalData app() {
        // Throws ClassCastException if the test application is not a GlobalData.
        return (GlobalData) RuntimeEnvironment.getApplication();
    }

    public static String logIn() throws Exception {
        // The default account "demo" with its password.
        return logIn("demo", "Demo12345");
    }

    /** Logs in on the server, keeps the token as the app does and the user as the app's client; returns the token. */
    public static String logIn(String username, String password) throws Exception {
        // The reply's "data" object carries both the token, under token.value, and the user JSON.
        JSONObject data = call(false, "mcdrive/login", "username", username, "password", password).getJSONObject("data");
        String token = data.getJSONObject("token").getString("value");
        // The token is stored encrypted under the TOKEN config key, the same key storedToken
        // reads.
        FileStorage.saveEncrypted(AppConfig.TOKEN.getValue(), token, app());
        app().initClient(data.getJSONObject("user"));
        return token;
    }

    /** The stored session token, or null when there is none. */
    public static String storedToken() {
        try {
            return FileStorage.readEncrypted(AppConfig.TOKEN.getValue(), app());
        } catch (Exception e) {
            return null;
        }
    }

    /** Lets the landing screen run the McDrive content update until its images are in place. */
    public static LandingActivity loadContent() throws Exception {
        LandingActivity landing = open(LandingActivity.class);
        // A basePath that begins with the text "null" is treated as not loaded yet.
        waitFor("the McDrive content", () -> app().basePath != null && !app().basePath.startsWith("null"));
        return landing;
    }

    public static <T extends Activity> T open(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible before returning it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the activity to start another screen, checks which, and returns its intent. */
    public static Intent next(Activity from, Class<?> expected) throws Exception {
        // peek leaves the intent in place while waiting, and the get on the next line consumes it.
        // The class names must then match exactly.
        waitFor("a screen started by " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until a new alert with this message is the latest one shown, and returns it. */
    public static AlertDialog alert(String message) throws Exception {
        waitFor("the alert \"" + message + "\"", () -> {
            AlertDialog a = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // A ProgressDialog is also an AlertDialog, so it is excluded. String.valueOf turns a
            // null message into "null", which no expected message equals.
            return a != null && a != lastAlert && !(a instanceof ProgressDialog) && a.isShowing()
                    && message.equals(String.valueOf(shadowOf(a).getMessage()));
        });
        // Reads the latest dialog again, the one the wait just matched, and records it.
        return lastAlert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the list's row with this text, as the user does. */
    public static void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew with a null convertView. Its R.id.text label is compared and
            // its click listener fired.
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // No row with this text fails the test and names the text it was looking for.
        throw new AssertionError("no row " + text);
    }

    /** The texts of the list's rows, joined by "|". */
    public static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.text)).getText());
        }
        return s.toString();
    }
}
