package com.lorvinia.mcd.activities.mymc;

import static com.lorvinia.mcd.activities.mymc.MyMcSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;
import standin.StandInServer;

/** Login: the form, MYMC_LOGIN, and each reply route to its screen. */
@RunWith(RobolectricTestRunner.class)
public class MyMcLoginTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void loginStoresTheTokenAndOpensTheProfile() throws Exception {
        // The address is padded with spaces and must still log in.
        MyMcLogin login = login("  demo@example.com ", "Demo12345");
        Intent profile = next(MyMcUserProfile.class);
        // The profile is opened with SKIP_USER_UPDATE set.
        assertTrue(profile.getBooleanExtra("SKIP_USER_UPDATE", false));
        assertTrue(login.isFinishing());
        ProfileManager session = MyMcAccount.getInstance().getSession();
        assertEquals("true", session.getTokenFor("mymc_user_logged"));
        String token = session.getTokenFor("mymc-ans67123");
        // The stored token must be one the server accepts as a live session.
        assertEquals(200, server("GET", "mymc/sessions", null, token).getJSONObject("response").getInt("status_code"));

        MyMcUserProfile screen = start(MyMcUserProfile.class, profile);
        assertEquals("Mario Rossi", ((TextView) screen.findViewById(R.id.profile_username)).getText().toString());
    }

    @Test
    public void eachLoginReplyOpensItsScreen() throws Exception {
        login("demo@example.com", "wrong-password");
        // A wrong password gives an error dialog with some text.
        assertTrue(dialogText().length() > 0);

        login("disabled@example.com", "Demo12345");
        assertEquals("disabled@example.com", next(MyMcReactivateUser.class).getStringExtra("REACTIVATE"));
        login("incomplete@example.com", "Demo12345");
        Intent modify = next(MyMcRegister.class);
        assertEquals("MODIFY", modify.getStringExtra("ACTION"));
        // An incomplete account is edited with STEP_MAX 2, a blank one below with STEP_MAX 3.
        assertEquals(2, modify.getIntExtra("STEP_MAX", -1));
        login("blank@example.com", "Demo12345");
        assertEquals(3, next(MyMcRegister.class).getIntExtra("STEP_MAX", -1));
        login("consent@example.com", "Demo12345");
        Intent consents = next(MyMcPrivacies.class);
        assertEquals("MODIFY", consents.getStringExtra("ACTION"));
        assertEquals(2, consents.getIntExtra("STEP_MAX", -1));
        login("minor@example.com", "Demo12345");
        next(MyMcTutorResendMail.class);
        login("pending@example.com", "Demo12345");
        next(MyMcUserResendMail.class);

        // A new login screen checks the register and forgotten-password links without logging in.
        MyMcLogin login = start(MyMcLogin.class, new Intent());
        login.gotoRegister(null);
        next(MyMcRegister.class);
        login.forgotPassword(null);
        next(MyMcForgotPassword.class);
    }
}
