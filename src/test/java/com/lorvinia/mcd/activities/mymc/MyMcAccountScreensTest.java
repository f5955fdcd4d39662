package com.lorvinia.mcd.activities.mymc;

import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.mymc.MyMcSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;
import standin.StandInServer;

/** The account's mail, password and disable screens, each against the server's account endpoints. */
@RunWith(RobolectricTestRunner.class)
public class MyMcAccountScreensTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    static int mails(String to) throws Exception {
        return server("GET", "standin/outbox?to=" + to, null, null).getJSONArray("mails").length();
    }

    static ProfileManager session() {
        return MyMcAccount.getInstance().getSession();
    }

    /** Logged out: no token, and MyMc home shows its welcome instead of forwarding to the profile. */
    static void assertLoggedOut() {
        assertNull(session().getTokenFor("mymc-ans67123"));
        assertNull(session().getTokenFor("mymc_user_logged"));
        // A home screen that does not finish means it did not forward to the profile, so no user
        // is logged in.
        assertFalse(start(MyMcHome.class, new Intent()).isFinishing());
    }

    @Test
    public void tutorMailIsSentAgain() throws Exception {
        login("minor@example.com", "Demo12345");
        MyMcTutorResendMail resend = start(next(MyMcTutorResendMail.class));
        // The tutor's address comes prefilled from the minor's account.
        assertEquals("mamma@example.com", ((TextView) resend.findViewById(R.id.login_tutormail_input)).getText().toString());
        resend.clickLogin(null);
        // The thank-you screen gets a STEP_MAX of 2.
        assertEquals(2, next(MyMcTutorThankyou.class).getIntExtra("STEP_MAX", -1));
        assertEquals(1, mails("mamma@example.com"));
        // Resending the tutor mail does not log the minor in.
        assertNull(session().getTokenFor("mymc-ans67123"));
    }

    @Test
    public void activationMailIsSentAgain() throws Exception {
        login("pending@example.com", "Demo12345");
        MyMcUserResendMail resend = start(next(MyMcUserResendMail.class));
        resend.clickLogin(null);
        MyMcThankyou thanks = start(next(MyMcThankyou.class));
        assertTrue(((TextView) thanks.findViewById(R.id.thankText)).getText().toString().contains("pending@example.com"));
        assertEquals(1, mails("pending@example.com"));
    }

    @Test
    public void disabledAccountAsksForReactivation() throws Exception {
        login("disabled@example.com", "Demo12345");
        MyMcReactivateUser reactivate = start(next(MyMcReactivateUser.class));
        reactivate.clickSubmit(null);
        // The reply arrives asynchronously, so the test waits for the notice to appear.
        waitFor("the sent notice", () -> reactivate.findViewById(R.id.containerMailSent).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reactivate.findViewById(R.id.btnForgot).getVisibility());
        assertEquals(1, mails("disabled@example.com"));
        // Advances the main looper clock by 1.5 s so the delayed close runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(reactivate.isFinishing());
    }

    @Test
    public void forgottenPasswordGivesTheSameAnswerForAnyAddress() throws Exception {
        start(MyMcHome.class, new Intent());
        online();
        // An unknown and a known address get the same answer, but only the known one gets a mail,
        // hence the count of 1 below.
        for (String email : new String[]{"nobody@example.com", "vera@example.com"}) {
            MyMcForgotPassword forgot = start(MyMcForgotPassword.class, new Intent());
            type(forgot, R.id.login_username_input, email);
            forgot.clickSubmit(null);
            assertTrue(dialogText().startsWith("Riceverai quanto prima una email"));
            ShadowDialog.getLatestDialog().dismiss();
            // Dismissing the dialog closes the screen, so each pass starts on a new one.
            waitFor("the screen to close", forgot::isFinishing);
        }
        assertEquals(1, mails("vera@example.com"));
    }

    @Test
    public void passwordChangeChecksTheOldOneAndLogsOut() throws Exception {
        loggedIn("vera@example.com");
        MyMcChangePassword change = start(MyMcChangePassword.class, new Intent());
        type(change, R.id.pwd_old, "NotMine123");
        type(change, R.id.pwd_new, "Nuova12345");
        change.clickSubmit(null);
        // A wrong old password is refused with a dialog and the screen stays open for a retry.
        assertEquals("La vecchia password non corrisponde.", dialogText());
        type(change, R.id.pwd_old, "Demo12345");
        change.clickSubmit(null);
        waitFor("the screen to close", change::isFinishing);
        assertLoggedOut();
        // The new password must work after the forced logout.
        login("vera@example.com", "Nuova12345");
        next(MyMcUserProfile.class);
    }

    @Test
    public void disablingTheAccountLogsOut() throws Exception {
        loggedIn("gino@example.com").openDisableAccount(null);
        MyMcDisableUser disable = start(next(MyMcDisableUser.class));
        type(disable, R.id.pwd_user, "Demo12345");
        disable.clickSubmit(null);
        // Disabling asks for confirmation in a dialog with a CONFERMA button.
        Button confirm = ShadowDialog.getLatestDialog().findViewById(R.id.close_button);
        assertEquals("CONFERMA", confirm.getText().toString());
        confirm.performClick();
        waitFor("the screen to close", disable::isFinishing);
        assertLoggedOut();
        login("gino@example.com", "Demo12345");
        // A disabled account is sent to reactivation at login.
        next(MyMcReactivateUser.class);
    }
}
