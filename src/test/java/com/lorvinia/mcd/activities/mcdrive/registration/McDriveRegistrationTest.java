package com.lorvinia.mcd.activities.mcdrive.registration;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.alert;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.app;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.call;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.next;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.start;
import static com.lorvinia.mcd.activities.mcdrive.McDriveTests.storedToken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.mcdrive.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.StandInServer;

/** McDrive sign-up by e-mail (form, legal texts, end screen) and by Facebook. */
@RunWith(RobolectricTestRunner.class)
public class McDriveRegistrationTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    private static RegistrationActivity form(String email, String username, String password) {
        RegistrationActivity form = start(RegistrationActivity.class, new Intent(app(), RegistrationActivity.class));
        ((EditText) form.findViewById(R.id.register_email_input)).setText(email);
        ((EditText) form.findViewById(R.id.register_username_input)).setText(username);
        ((EditText) form.findViewById(R.id.password_input)).setText(password);
        ((EditText) form.findViewById(R.id.register_name_input)).setText("Luca");
        ((EditText) form.findViewById(R.id.register_lastname_input)).setText("Bianchi");
        form.findViewById(R.id.btnRegister).performClick();
        return form;
    }

    private static AcceptLegalActivity accept(RegistrationActivity form) throws Exception {
        AcceptLegalActivity legal = start(AcceptLegalActivity.class, next(form, AcceptLegalActivity.class));
        ((CheckBox) legal.findViewById(R.id.useTerm)).setChecked(true);
        ((CheckBox) legal.findViewById(R.id.useTerm1)).setChecked(true);
        legal.findViewById(R.id.btnRegister).performClick();
        return legal;
    }

    @Test
    public void anEmailRegistrationGoesThroughTheLegalTextsToTheEndScreenAndIsTracked() throws Exception {
        install();
        String uuid = call(false, "mcdrive/device", "ident", "dev-1", "type", "android").getJSONObject("data").getString("uuid");
        app().saveMcdriveUuid(uuid);
        AcceptLegalActivity legal = accept(form("luca@example.com", "lucabianchi", "Luca12345"));
        AfterRegisterActivity end = start(AfterRegisterActivity.class, next(legal, AfterRegisterActivity.class));
        assertTrue(((TextView) end.findViewById(R.id.text)).getText().toString().startsWith("Ciao lucabianchi, "));
        assertEquals("success", call(false, "mcdrive/login", "username", "lucabianchi", "password", "Luca12345").getString("status"));
        assertEquals(2, call(true, "mcdrive/tracking", "uuid", uuid).getJSONObject("data").getInt("count"));
    }

    @Test
    public void theFormChecksEachFieldBeforeTheLegalScreen() throws Exception {
        install();
        form("", "lucabianchi", "Luca12345");
        alert("Devi inserire un indirizzo email.");
        form("luca@", "lucabianchi", "Luca12345");
        alert("L'email inserita non è valida.");
        form("luca@example.com", "luca", "Luca12345");
        alert("Username deve essere di almeno 6 caratteri.");
        RegistrationActivity last = form("luca@example.com", "lucabianchi", "Luca");
        alert("La password deve essere di almeno 6 caratteri.");
        assertNull(shadowOf(last).peekNextStartedActivity());
    }

    @Test
    public void theLegalScreenNeedsBothConsentsOpensItsPdfsAndShowsTheServersRefusal() throws Exception {
        install();
        HashMap<String, String> extras = new HashMap<>();
        extras.put("email", "demo@example.com");
        extras.put("username", "demo");
        extras.put("password", "Demo12345");
        extras.put("name", "Mario");
        extras.put("surname", "Rossi");
        Intent intent = new Intent(app(), AcceptLegalActivity.class);
        for (String k : extras.keySet()) intent.putExtra(k, extras.get(k));
        AcceptLegalActivity legal = start(AcceptLegalActivity.class, intent);

        legal.findViewById(R.id.btnRegister).performClick();
        alert("Devi accettare i Termini e le condizioni d'uso.");
        ((CheckBox) legal.findViewById(R.id.useTerm)).setChecked(true);
        legal.findViewById(R.id.btnRegister).performClick();
        alert("Devi accettare l'Informativa Privacy.");

        legal.findViewById(R.id.pdf2).performClick();
        Intent pdf = shadowOf(legal).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        assertEquals("content", pdf.getData().getScheme());
        assertNotNull(legal.getContentResolver().openInputStream(pdf.getData()));

        ((CheckBox) legal.findViewById(R.id.useTerm1)).setChecked(true);
        legal.findViewById(R.id.btnRegister).performClick();
        alert("Email è già stato usato.\nUsername è già stato usato.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(legal.isFinishing());
    }

    @Test
    public void aFacebookRegistrationStoresTheTokenAndOpensTheLogin() throws Exception {
        install();
        Intent intent = new Intent(app(), FBRegistrationActivity.class).putExtra("id", "fb90").putExtra("email", "eva@example.com")
                .putExtra("username", "eva@example.com").putExtra("first_name", "Eva").putExtra("last_name", "Gallo");
        FBRegistrationActivity fb = start(FBRegistrationActivity.class, intent);
        fb.findViewById(R.id.btnRegister).performClick();
        next(fb, LoginActivity.class);
        assertTrue(fb.isFinishing());
        assertEquals("fb90", call(false, "mcdrive/login", "token", storedToken()).getJSONObject("data").getJSONObject("user").getString("fbuid"));
    }
}
