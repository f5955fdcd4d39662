/*
 * Tests the McDrive login screen against the server. Correct credentials open the landing screen
 * and store the client and a token. Missing or wrong fields, and a refused stored token, give
 * alerts. The forgotten-password screen checks the address before the server sends a mail.
 */
package com.lorvinia.mcd.activities.mcdrive;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.FileStorage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The McDrive login with username and password, and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class McDriveLoginTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    /**
     * Fills both fields and clicks the login button; either field may be empty.
     */
    private static void submit(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.login_username_input)).setText(username);
        ((EditText) login.findViewById(R.id.login_password_input)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void typedCredentialsLogInAndOpenTheLanding() throws Exception {
        install();
        LoginActivity login = open(LoginActivity.class);
        submit(login, "demo", "Demo12345");
        next(login, LandingActivity.class);
        assertTrue(login.isFinishing());
        // The name comes from the server's account for demo, and a token must now be stored.
        assertEquals("Mario", app().getClient().getName());
        assertNotNull(storedToken());
    }

    @Test
    public void bothFieldsAreRequiredWrongOnesAreRefusedAndAStoredTokenDoesNotOverrideThem() throws Exception {
        install();
        // The stored token is refused on open, so the wrong-credentials alert shows before
        // anything is typed.
        FileStorage.saveEncrypted(AppConfig.TOKEN.getValue(), "expired", app());
        LoginActivity login = open(LoginActivity.class);
        alert("Nome utente o password errata.");
        submit(login, "demo", "");
        // An empty password gives the required-fields message, not the wrong-credentials one.
        alert("Entrambi i campi sono obbligatori");
        submit(login, "demo", "wrong-one");
        alert("Nome utente o password errata.");
        // After the stored token has failed, typed correct credentials must still log in.
        submit(login, "demo", "Demo12345");
        next(login, LandingActivity.class);
    }

    @Test
    public void forgotPasswordChecksTheAddressAndReportsWhatTheServerDid() throws Exception {
        install();
        register("liaverdi", "lia@example.com", "Lia12345");
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.pswforgot).performClick();
        ForgotPswActivity forgot = start(ForgotPswActivity.class, next(login, ForgotPswActivity.class));
        // Each pair is a typed address and the alert it must give: an invalid address, an unknown
        // one, then the registered one.
        String[][] tries = { { "not-an-address", "L'indirizzo e-mail inserito non è valido." },
                { "nobody@example.com", "Errore inaspettato." },
                { "lia@example.com", "Controlla la tua e-mail, ti abbiamo inviato una password temporanea" } };
        android.app.AlertDialog shown = null;
        for (String[] t : tries) {
            ((EditText) forgot.findViewById(R.id.email)).setText(t[0]);
            forgot.findViewById(R.id.btnSubmit).performClick();
            shown = alert(t[1]);
        }
        // The loop leaves the last alert, the success one, whose button must finish the screen.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
        // The server's outbox must hold exactly one mail for the registered address.
        assertEquals(1, call(true, "standin/outbox", "to", "lia@example.com").getJSONArray("mails").length());
    }
}
