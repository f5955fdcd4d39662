package com.lorvinia.mcd.activities.mcdrive.registration;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.mcdrive.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.network.Callback;
import app.network.HttpGetTask;
import standin.StandInServer;

/** McDrive sign-up by e-mail (form, legal texts, end screen) and by Facebook. */
@RunWith(RobolectricTestRunner.class)
public class McDriveRegistrationTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    private static RegistrationActivity form(String email, String username, String password) {
        // A new screen per call, so each validation alert in a test comes from its own form.
        RegistrationActivity form = open(RegistrationActivity.class);
        // ids and values are paired by index; the name and surname are always "Luca" and
        // "Bianchi".
        int[] ids = { R.id.register_email_input, R.id.register_username_input, R.id.password_input, R.id.register_name_input,
                R.id.register_lastname_input };
        String[] values = { email, username, password, "Luca", "Bianchi" };
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(values[i]);
        form.findViewById(R.id.btnRegister).performClick();
        return form;
    }

    private static void tick(AcceptLegalActivity legal, int id) {
        ((CheckBox) legal.findViewById(id)).setChecked(true);
    }

    @Test
    public void anEmailRegistrationGoesThroughTheLegalTextsToTheEndScreenAndIsTracked() throws Exception {
        install();
        // Registers a device first and saves its uuid, so the registration flow has a uuid to send
        // tracking under.
        String uuid = call(false, "mcdrive/device", "ident", "dev-1", "type", "android").getJSONObject("data").getString("uuid");
        app().saveMcdriveUuid(uuid);
        AcceptLegalActivity legal = start(AcceptLegalActivity.class, next(form("luca@example.com", "lucabianchi", "Luca12345"), AcceptLegalActivity.class));
        tick(legal, R.id.useTerm);
        tick(legal, R.id.useTerm1);
        legal.findViewById(R.id.btnRegister).performClick();
        AfterRegisterActivity end = start(AfterRegisterActivity.class, next(legal, AfterRegisterActivity.class));
        // The end screen greets the user by the username entered in the form.
        assertTrue(text(end, R.id.text).startsWith("Ciao lucabianchi, "));
        // Logging in with the form's credentials proves the account was created.
        assertEquals("success", call(false, "mcdrive/login", "username", "lucabianchi", "password", "Luca12345").getString("status"));
        // Two tracking requests must have reached the server under this uuid during the flow.
        assertEquals(2, call(true, "mcdrive/tracking", "uuid", uuid).getJSONObject("data").getInt("count"));
    }

    @Test
    public void theFormChecksEachFieldBeforeTheLegalScreen() throws Exception {
        install();
        // Fields are checked in order: email presence, email format, then username and password
        // each needing at least 6 characters ("luca" and "Luca" have 4).
        form("", "lucabianchi", "Luca12345");
        alert("Devi inserire un indirizzo email.");
        form("luca@", "lucabianchi", "Luca12345");
        alert("L'email inserita non è valida.");
        form("luca@example.com", "luca", "Luca12345");
        alert("Username deve essere di almeno 6 caratteri.");
        RegistrationActivity last = form("luca@example.com", "lucabianchi", "Luca");
        alert("La password deve essere di almeno 6 caratteri.");
        // After a failed check no further screen is started.
        assertNull(shadowOf(last).peekNextStartedActivity());
    }

    @Test
    public void theLegalScreenNeedsBothConsentsOpensItsPdfsAndShowsTheServersRefusal() throws Exception {
        install();
        AcceptLegalActivity legal = start(AcceptLegalActivity.class, new Intent(app(), AcceptLegalActivity.class)
                .putExtra("email", "demo@example.com").putExtra("username", "demo").putExtra("password", "Demo12345")
                .putExtra("name", "Mario").putExtra("surname", "Rossi"));
        // With no box ticked, the terms consent is reported first.
        legal.findViewById(R.id.btnRegister).performClick();
        alert("Devi accettare i Termini e le condizioni d'uso.");
        tick(legal, R.id.useTerm);
        legal.findViewById(R.id.btnRegister).performClick();
        alert("Devi accettare l'Informativa Privacy.");

        legal.findViewById(R.id.pdf2).performClick();
        Intent pdf = shadowOf(legal).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // The PDF intent must point at content the app can actually open.
        assertNotNull(legal.getContentResolver().openInputStream(pdf.getData()));

        tick(legal, R.id.useTerm1);
        legal.findViewById(R.id.btnRegister).performClick();
        // The server's refusal names both clashes on separate lines; pressing OK closes the
        // screen.
        alert("Email è già stato usato.\nUsername è già stato usato.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click handler's queued work on the main looper before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(legal.isFinishing());
    }

    @Test
    public void aFacebookRegistrationStoresTheTokenAndOpensTheLogin() throws Exception {
        install();
        FBRegistrationActivity fb = start(FBRegistrationActivity.class, new Intent(app(), FBRegistrationActivity.class)
                .putExtra("id", "fb90").putExtra("email", "eva@example.com").putExtra("username", "eva@example.com")
                .putExtra("first_name", "Eva").putExtra("last_name", "Gallo"));
        fb.findViewById(R.id.btnRegister).performClick();
        next(fb, LoginActivity.class);
        assertTrue(fb.isFinishing());
        // Logging in with the stored token returns the user created with Facebook id "fb90".
        assertEquals("fb90", call(false, "mcdrive/login", "token", storedToken()).getJSONObject("data").getJSONObject("user").getString("fbuid"));
    }

    @Test
    public void aTrackingReplyWithoutBodyEndsTheRequestQuietly() throws Exception {
        List<String> results = new ArrayList<>();
        // Port 0 lets the system pick a free port, given to the client through getLocalPort().
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    // The request is read before replying, so the client's write completes before
                    // the 204 arrives.
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 204 No Content\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (Exception ignored) {
                }
            }).start();
            new HttpGetTask(new Callback<String>() {
                // String.valueOf turns a null result into "null", so an empty reply is recorded as
                // one entry.
                public <T extends String> void onResult(T result) { results.add(String.valueOf(result)); }
            }, null).execute("http://127.0.0.1:" + server.getLocalPort() + "/mcdrive/tracking");
            waitFor("the tracking request to end", () -> !results.isEmpty());
        }
        // Exactly one callback, carrying null: an empty body yields a null result, not an error or
        // a second call.
        assertEquals("[null]", results.toString());
    }
}
