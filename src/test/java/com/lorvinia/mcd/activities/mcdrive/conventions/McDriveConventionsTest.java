/*
 * Covers the McDrive conventions against the server StandInServer starts. The list leads to the
 * detail, "Aderisci" leads to the confirmation, and the confirmation dialog leads to the final
 * MCDriveConvDepth page. A second acceptance is refused. Intents built by hand check how the
 * detail, confirmation and final screens cope with missing fields. page() starts the final screen
 * and returns the HTML it loaded into its WebView.
 */
package com.lorvinia.mcd.activities.mcdrive.conventions;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorvinia.android.mcdonalds.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The McDrive conventions: the available ones, their detail, the confirmation and the final page. */
@RunWith(RobolectricTestRunner.class)
public class McDriveConventionsTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    /** Taps the confirm screen's button and answers its dialog with the given button. */
    private static void answer(MCDriveConvConfirm confirm, int button) {
        // The dialog must name the convention, so a stray earlier dialog cannot be answered by
        // mistake.
        confirm.findViewById(R.id.btnAccept).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Studenti universitari"));
        dialog.getButton(button).performClick();
        // Idling the main looper lets the click's effects run before the caller checks for a
        // started screen or an alert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAvailableConventionIsConfirmedAndItsFinalPageGreetsTheUser() throws Exception {
        install();
        // A login is needed to accept a convention, and loaded content is needed for the list.
        logIn();
        loadContent();
        MCDriveConventions conventions = open(MCDriveConventions.class);
        ListView list = conventions.findViewById(R.id.list);
        assertEquals("Studenti universitari", rows(list));
        tap(list, "Studenti universitari");
        MCDriveConvDetail detail = start(MCDriveConvDetail.class, next(conventions, MCDriveConvDetail.class));
        // trim removes the whitespace that the rendered HTML leaves around the text.
        assertEquals("Sconto del 10% presentando il badge.", text(detail, R.id.convMainText).trim());
        tap(detail.findViewById(R.id.convList), "Aderisci");
        MCDriveConvConfirm confirm = start(MCDriveConvConfirm.class, next(detail, MCDriveConvConfirm.class));

        // A negative answer starts nothing. The positive answer that follows starts the final page
        // with "res" set to "OK".
        answer(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(confirm).peekNextStartedActivity());
        answer(confirm, DialogInterface.BUTTON_POSITIVE);
        Intent done = next(confirm, MCDriveConvDepth.class);
        assertEquals("OK", done.getStringExtra("res"));
        // The page is the server's post-acceptance text wrapped in html and body tags.
        assertEquals("<html><body><p>Benvenuto Mario! Lo sconto &egrave; attivo.</p></body></html>", page(done));

        answer(confirm, DialogInterface.BUTTON_POSITIVE);
        // Accepting the same convention again brings the server's refusal alert.
        alert("Hai già aderito a questa convenzione.");
    }

    @Test
    public void theFinalPageShowsTheDescriptionOrWithoutTheUsersNameStillTheText() throws Exception {
        install();
        JSONObject convention = new JSONObject().put("name", "Studenti universitari").put("description", "<p>Valida.</p>")
                .put("postaccept", "<p>Benvenuto {{username}}!</p>");
        Intent intent = new Intent(app(), MCDriveConvDepth.class).putExtra("json", convention.toString()).putExtra("url", "");
        // Without "res" the final page shows the description.
        assertEquals("<html><body><p>Valida.</p></body></html>", page(intent));
        app().initClient(new JSONObject().put("username", "anon"));
        // With "res" set to "OK" it shows the post-acceptance text. Only its start is checked,
        // because the greeting's name depends on the client.
        assertTrue(page(intent.putExtra("res", "OK")).startsWith("<html><body><p>Benvenuto "));
    }

    @Test
    public void aConventionWithoutItsNameOrPreacceptTextStillShowsItsScreens() throws Exception {
        install();
        // The convention has neither a name nor pre-acceptance text, and the detail falls back to
        // the excerpt.
        JSONObject convention = new JSONObject().put("id", 1).put("excerpt", "<p>Solo studenti.</p>");
        MCDriveConvDetail detail = start(MCDriveConvDetail.class, new Intent(app(), MCDriveConvDetail.class)
                .putExtra("json", convention.toString()).putExtra("url", ""));
        assertEquals("Solo studenti.", text(detail, R.id.convMainText).trim());
        MCDriveConvConfirm confirm = start(MCDriveConvConfirm.class, new Intent(app(), MCDriveConvConfirm.class)
                .putExtra("json", convention.put("name", "Studenti").toString()).putExtra("url", ""));
        assertEquals("Studenti", text(confirm, R.id.convTitleText));
        // The confirmation shows the name as its title and leaves the main text empty.
        assertEquals("", text(confirm, R.id.convMainText));
    }

    private static String page(Intent intent) {
        MCDriveConvDepth depth = start(MCDriveConvDepth.class, intent);
        // The final screen's convMainText is a WebView, and the page is read as the data last
        // loaded into it with a base URL.
        return shadowOf((WebView) depth.findViewById(R.id.convMainText)).getLastLoadDataWithBaseURL().data;
    }
}
