/*
 * Tests editing an account in MODIFY mode: from the profile, and after login replies that report
 * missing fields or consents. serverUser reads the user the server holds for the stored token, so
 * each change is checked where it was saved. Two tests finish by logging in again automatically
 * and opening the profile, which shows that the edit did not end the account. Rotations are
 * simulated with recreate() to check that the edit survives, and the consents test changes the
 * account singleton between create and resume.
 */
package com.lorvinia.mcd.activities.mymc;

import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.mymc.MyMcSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.api.request.MyMcAccount;
import standin.StandInServer;

/** Editing an account (MODIFY): from the profile, and from the login's validation and consent replies. */
@RunWith(RobolectricTestRunner.class)
public class MyMcModifyTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    static JSONObject serverUser() throws Exception {
        String token = MyMcAccount.getInstance().getSession().getTokenFor("mymc-ans67123");
        return server("GET", "mymc/user?app_id=YOUR_MYMC_APP_ID", null, token).getJSONObject("response")
                .getJSONObject("data").getJSONObject("user");
    }

    @Test
    public void profileEditSendsTheChangedFields() throws Exception {
        MyMcUserProfile profile = loggedIn("demo@example.com");
        profile.clickModifyProfile(null);
        Intent edit = next(MyMcRegister.class);
        // Edits started from the profile get a STEP_MAX of 0.
        assertEquals(0, edit.getIntExtra("STEP_MAX", -1));
        // A rotation keeps the edit form and the logged-in session.
        MyMcRegister form = Robolectric.buildActivity(MyMcRegister.class, edit).setup().recreate().get();
        assertEquals("demo@example.com", ((TextView) form.findViewById(R.id.reg_email)).getText().toString());
        // The birthday is shown as day-month-year with dashes.
        assertEquals("15-05-1990", ((TextView) form.findViewById(R.id.reg_birthday)).getText().toString());
        type(form, R.id.reg_surname, "Verdi");
        form.clickSubmitRegister(null);
        assertEquals("Hai aggiornato i tuoi dati!", dialogText());
        assertEquals("Verdi", serverUser().getString("last_name"));
        // Only the changed surname differs; the untouched first name is kept.
        assertEquals("Mario", serverUser().getString("first_name"));
    }

    @Test
    public void missingFieldsAreFilledInAndTheUserLoggedInAgain() throws Exception {
        login("incomplete@example.com", "Demo12345");
        MyMcRegister form = start(next(MyMcRegister.class));
        type(form, R.id.reg_name, "Ida");
        type(form, R.id.reg_surname, "Rossi");
        form.clickSubmitRegister(null);
        Intent again = next(MyMcLogin.class);
        // After filling in the fields, login reopens with AUTOLOGIN set, which leads straight to
        // the profile.
        assertTrue(again.getBooleanExtra("AUTOLOGIN", false));
        start(again);
        start(next(MyMcUserProfile.class));
        assertEquals("Ida", serverUser().getString("first_name"));
    }

    @Test
    public void missingConsentsAreGivenAndTheUserLoggedInAgain() throws Exception {
        login("consent@example.com", "Demo12345");
        Intent toConsents = next(MyMcPrivacies.class);
        // The consents came while another screen was in front and took the app info's reply: drawn on resume.
        JSONArray consentList = MyMcAccount.getInstance().getPrivacies();
        MyMcAccount.getInstance().setPrivacies(null);
        ActivityController<MyMcPrivacies> screen = Robolectric.buildActivity(MyMcPrivacies.class, toConsents).create();
        MyMcAccount.getInstance().setPrivacies(consentList);
        View drawn = screen.start().postCreate(null).resume().get().findViewById(R.id.privacyFormContainer);
        // One switch is drawn for each consent.
        assertEquals(consentList.length(), MyMcRegisterTest.switches(drawn, new ArrayList<>()).size());
        // A rotation keeps the edit: the consents update the account instead of registering a new one.
        MyMcPrivacies consents = screen.visible().recreate().get();
        List<Switch> rows = MyMcRegisterTest.switches(consents.findViewById(R.id.privacyFormContainer), new ArrayList<>());
        // The first consent is already given; turning on the second one supplies the missing
        // consent.
        assertTrue(rows.get(0).isChecked());
        rows.get(1).setChecked(true);
        consents.clickSubmitRegister(null);
        start(next(MyMcLogin.class));
        start(next(MyMcUserProfile.class));
        // The session's consent flag is updated asynchronously once the profile loads.
        waitFor("the user", () -> MyMcAccount.getInstance().getSession().isPrivacyEnabled("termini_condizioni"));
        // The server stores a given consent with the value "1".
        assertTrue(serverUser().getJSONArray("privacies").toString().contains("{\"name\":\"termini_condizioni\",\"value\":\"1\""));
    }
}
