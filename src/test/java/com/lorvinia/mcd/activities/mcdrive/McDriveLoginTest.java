package com.lorvinia.mcd.activities.mcdrive;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.alert;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.app;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.call;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.next;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.start;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.storedToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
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

    private static void submit(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.login_username_input)).setText(username);
        ((EditText) login.findViewById(R.id.login_password_input)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void typedCredentialsLogInAndOpenTheLanding() throws Exception {
        install();
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        submit(login, "demo", "Demo12345");
        next(login, LandingActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("Mario", app().getClient().getName());
        assertNotNull(storedToken());
    }

    @Test
    public void bothFieldsAreRequiredWrongOnesAreRefusedAndAStoredTokenDoesNotOverrideThem() throws Exception {
        install();
        FileStorage.saveEncrypted(AppConfig.TOKEN.getValue(), "expired", app());
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        alert("Nome utente o password errata.");
        submit(login, "demo", "");
        alert("Entrambi i campi sono obbligatori");
        submit(login, "demo", "wrong-one");
        alert("Nome utente o password errata.");
        submit(login, "demo", "Demo12345");
        next(login, LandingActivity.class);
    }

    @Test
    public void forgotPasswordChecksTheAddressAndReportsWhatTheServerDid() throws Exception {
        install();
        call(false, "mcdrive/register", "email", "lia@example.com", "username", "liaverdi", "password", "Lia12345",
                "name", "Lia", "surname", "Verdi", "privacy1", "1", "privacy2", "1");
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        login.findViewById(R.id.pswforgot).performClick();
        ForgotPswActivity forgot = start(ForgotPswActivity.class, next(login, ForgotPswActivity.class));
        EditText email = forgot.findViewById(R.id.email);

        email.setText("not-an-address");
        forgot.findViewById(R.id.btnSubmit).performClick();
        alert("L'indirizzo e-mail inserito non è valido.");
        email.setText("nobody@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        alert("Errore inaspettato.");
        email.setText("lia@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        alert("Controlla la tua e-mail, ti abbiamo inviato una password temporanea")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());
        assertEquals(1, call(true, "standin/outbox", "to", "lia@example.com").getJSONArray("mails").length());
    }
}
