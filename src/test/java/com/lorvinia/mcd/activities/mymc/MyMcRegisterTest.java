/*
 * Drives the registration form end to end against the StandInServer. fill opens the MyMc home,
 * goes online, taps register and fills each field, setting the birthday through the date picker.
 * Each test then submits and follows the screens the app starts, reading each one through next. An
 * adult passes the consents screen, where unchecked required switches bring a refusal dialog, and
 * reaches a thank-you with one mail in the server outbox. A minor goes through the tutor screen
 * instead, while an age of ten or an address already taken stops at a dialog.
 */
package com.lorvinia.mcd.activities.mymc;

import static com.lorvinia.mcd.activities.mymc.MyMcSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.StandInServer;

/** Registration (CREATE): the form, the e-mail check, the consents or the tutor step, the thank-you screens. */
@RunWith(RobolectricTestRunner.class)
public class MyMcRegisterTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test of the class, because the app's calls and the server() checks
        // both need the server listening.
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        // Clears the account session before each test, so what one test logs in or registers does
        // not leak into the next.
        freshStart();
    }

    /** Fills the CREATE form; the birthday through its date picker. */
    static MyMcRegister fill(String email, String name, int age) throws Exception {
        // The home screen only asks for the register screen; next reads the intent it started, and
        // start builds that screen from it.
        MyMcHome home = start(MyMcHome.class, new Intent());
        // Waits until NetworkStatus reports connected before tapping register.
        online();
        home.clickRegister(null);
        MyMcRegister form = start(next(MyMcRegister.class));
        type(form, R.id.reg_email, email);
        type(form, R.id.reg_password, "Segreto123");
        type(form, R.id.reg_name, name);
        type(form, R.id.reg_surname, "Esposito");
        // The sex choice is found by its tag "female" inside the form container and passed as the
        // clicked view.
        form.clickSelectSex(form.findViewById(R.id.registerFormContainer).findViewWithTag("female"));
        form.clickBirthdaySelector(form.findViewById(R.id.reg_birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 is March: with age 30 the picker is set to 5 March, thirty
        // years before the current year, which the first test reads back as "05-03-yyyy".
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - age, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the picker's callback write the date into the field before
        // the form is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /**
     * Collects every Switch under v depth-first into out and returns that same list; a view that
     * holds no switch leaves out unchanged.
     */
    static List<Switch> switches(View v, List<Switch> out) {
        if (v instanceof Switch) out.add((Switch) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) switches(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void adultRegistersThroughTheConsentsToTheThankYou() throws Exception {
        MyMcRegister form = fill("anna@example.com", "Anna", 30);
        assertTrue(((TextView) form.findViewById(R.id.reg_birthday)).getText().toString().matches("05-03-\\d{4}"));
        form.clickSubmitRegister(null);

        MyMcPrivacies consents = start(next(MyMcPrivacies.class));
        // The consent rows arrive after a server reply, so the test waits until at least one
        // switch exists before counting them.
        com.lorvinia.mcd.AppTestSupport.waitFor("the consents", () -> !switches(consents.findViewById(R.id.privacyFormContainer), new ArrayList<>()).isEmpty());
        List<Switch> rows = switches(consents.findViewById(R.id.privacyFormContainer), new ArrayList<>());
        assertEquals(3, rows.size());
        consents.clickSubmitRegister(null);
        // Submitting with nothing checked brings a dialog that lists only the required consents,
        // so the optional row's wording with "offerte" must be absent.
        String refused = dialogText();
        assertTrue(refused.startsWith("È necessario approvare le seguenti condizioni:"));
        assertTrue(refused.contains("Ho letto l'informativa privacy") && refused.contains("Accetto i termini"));
        assertFalse(refused.contains("offerte"));

        // Only switches whose tag starts with "required" are turned on, which shows the optional
        // one can stay off and registration still passes.
        for (Switch s : rows) if (s.getTag().toString().startsWith("required")) s.setChecked(true);
        consents.clickSubmitRegister(null);
        MyMcThankyou thanks = start(next(MyMcThankyou.class));
        assertTrue(((TextView) thanks.findViewById(R.id.thankText)).getText().toString().contains("anna@example.com"));
        // The server's outbox is queried directly; exactly one mail to the new address shows that
        // registration sent one.
        JSONArray mails = server("GET", "standin/outbox?to=anna@example.com", null, null).getJSONArray("mails");
        assertEquals(1, mails.length());
        thanks.clickThankyou(null);
        // The thank-you leads back to MainActivity with FLAG_ACTIVITY_CLEAR_TOP set; masking the
        // flags ignores any other flag added with it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(com.lorvinia.mcd.activities.MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void minorRegistersThroughTheTutor() throws Exception {
        MyMcRegister form = fill("bimba@example.com", "Sara", 15);
        form.clickSubmitRegister(null);
        // At age 15 the same submit leads to the tutor screen instead of the consents.
        MyMcTutor tutor = start(next(MyMcTutor.class));
        type(tutor, R.id.login_tutormail_input, "papa@example.com");
        tutor.clickLogin(null);
        MyMcTutorThankyou thanks = start(next(MyMcTutorThankyou.class));
        String text = ((TextView) thanks.findViewById(R.id.tutorText)).getText().toString();
        assertTrue(text, text.contains("Sara Esposito") && text.contains("papa@example.com"));
        assertEquals(1, server("GET", "standin/outbox?to=papa@example.com", null, null).getJSONArray("mails").length());
    }

    @Test
    public void tooYoungAndTakenAddressesAreStopped() throws Exception {
        // Age 10 is below the limit the message states, so submit stops at that dialog.
        MyMcRegister form = fill("piccolo@example.com", "Leo", 10);
        form.clickSubmitRegister(null);
        assertEquals("Per iscriverti devi avere più di 13 anni.", dialogText());

        form = fill("demo@example.com", "Mario", 30);
        form.clickSubmitRegister(null);
        assertTrue(dialogText().startsWith("Hai inserito un indirizzo e-mail presente"));
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.action1_button)).performClick();
        // The dialog's first action button leads to the login screen.
        next(MyMcLogin.class);
    }
}
