package com.lorvinia.mcd.activities.mymc;

import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static com.lorvinia.mcd.activities.mymc.MyMcSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.survey.SurveyActivity;
import com.lorvinia.mcd.components.OauthLoginActivity;
import com.lorvinia.mcd.core.application.GlobalData;
import com.lorvinia.mcd.gui.adapter.BindingAdapter;
import com.lorvinia.mcd.gui.expandable.ExpandableItemList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.request.MyMcAccount;
import app.api.request.ProfilingRequest;
import app.api.session.ProfileManager;
import standin.StandInServer;

/** The profile: the account, its sessions, social accounts, survey row and prompt, actions and logout. */
@RunWith(RobolectricTestRunner.class)
public class MyMcUserProfileTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    @Before
    public void setUp() {
        freshStart();
    }

    @Test
    public void profileShowsTheAccountPromptsTheSurveyAndLogsOut() throws Exception {
        // The app came back to the front: BaseActivity asks for the profiling prompt.
        ProfilingRequest.getInstance().setProfiling(true);
        MyMcUserProfile profile = loggedIn("demo@example.com");
        assertEquals("Mario Rossi", ((TextView) profile.findViewById(R.id.profile_username)).getText().toString());
        // The session text is filled in after a reply, so it is waited for rather than read once.
        waitFor("the sessions", () -> ((TextView) profile.findViewById(R.id.sessiontext)).getText().toString().startsWith("Hai 1 sessione attiva"));
        waitFor("the survey prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.action1_button) != null);
        // The prompt's first action button opens the survey.
        ShadowDialog.getLatestDialog().findViewById(R.id.action1_button).performClick();
        next(SurveyActivity.class);

        // The survey row in the profile list, found by its tag, opens the same survey screen.
        profile.findViewById(R.id.userProfileProperties).findViewWithTag("survey_button").performClick();
        next(SurveyActivity.class);
        profile.clickModifyProfile(null);
        // Modify reuses the registration screen, told apart by the ACTION extra MODIFY.
        assertEquals("MODIFY", next(MyMcRegister.class).getStringExtra("ACTION"));
        profile.openPrivacyPage(null);
        // The privacy page is opened as an intent whose data URL contains privacy-policy.
        assertTrue(next().getDataString().contains("privacy-policy"));

        profile.userLogout(null);
        assertEquals("Confermi di volere uscire?", dialogText());
        // The logout dialog's close_button, labelled CONFERMA, is the confirming one.
        Button confirm = ShadowDialog.getLatestDialog().findViewById(R.id.close_button);
        assertEquals("CONFERMA", confirm.getText().toString());
        confirm.performClick();
        // Confirming starts the home with some flags set, finishes the profile, and leaves the
        // session with no token for mymc-ans67123.
        assertTrue(next(MyMcHome.class).getFlags() != 0);
        assertTrue(profile.isFinishing());
        assertNull(MyMcAccount.getInstance().getSession().getTokenFor("mymc-ans67123"));
    }

    @Test
    public void socialSwitchesLinkThroughTheProviderAndUnlinkOnTheServer() throws Exception {
        MyMcUserProfile profile = loggedIn("demo@example.com");
        View list = profile.findViewById(R.id.userProfileProperties);
        Switch twitter = list.findViewWithTag("twitter");
        Switch instagram = list.findViewWithTag("instagram");
        assertTrue(twitter.isChecked());
        assertFalse(instagram.isChecked());

        twitter.performClick();
        // The token is read after the tap but before the wait, and it queries the server as the
        // logged-in user.
        String token = MyMcAccount.getInstance().getSession().getTokenFor("mymc-ans67123");
        // The unlink completes later, so the wait polls until the user's social list on the server
        // is empty; server()'s checked exceptions are wrapped because the lambda cannot throw
        // them.
        waitFor("the server to drop the link", () -> {
            try {
                return server("GET", "mymc/user?app_id=YOUR_MYMC_APP_ID", null, token).getJSONObject("response")
                        .getJSONObject("data").getJSONObject("user").getJSONArray("social").length() == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Once unlinked, the switch is off and the session holds no twitter token.
        assertFalse(twitter.isChecked());
        assertNull(MyMcAccount.getInstance().getSession().getTokenFor("twitter"));

        // Linking opens the provider's sign-in; the switch waits for its answer, and a refusal leaves it off.
        instagram.performClick();
        // Linking starts OauthLoginActivity for a result, with an OAUTH_URL carrying a client_id,
        // and the switch stays off until that result arrives.
        Intent signIn = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(OauthLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getStringExtra("OAUTH_URL").contains("client_id="));
        assertFalse(instagram.isChecked());
        // A cancelled result for request code 5001 is the refusal, and the switch stays off.
        profile.onActivityResult(5001, Activity.RESULT_CANCELED, null);
        assertFalse(instagram.isChecked());
        Switch facebook = list.findViewWithTag("facebook");
        // The facebook tap is followed by an idle so any posted work runs; the switch still ends
        // off.
        facebook.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(facebook.isChecked());

        // The list takes its adapter again, and lets it go once detached.
        ExpandableItemList items = (ExpandableItemList) list;
        // Setting the list's own adapter again must rebind it, leaving the two rows it had.
        BindingAdapter adapter = items.getAdapter();
        items.setAdapter(adapter);
        assertEquals(2, items.getChildCount());
        ((ViewGroup) items.getParent()).removeView(items);
        // Once the list is removed from its parent, a data change no longer refills it, so its
        // child count is zero.
        adapter.notifyDataSetChanged();
        assertEquals(0, items.getChildCount());
    }

    @Test
    public void aProfileWithoutGenderStillLoadsItsTutorAndPrivacies() throws Exception {
        // The manager reads and writes through the application's storage, the same store the app
        // uses.
        ProfileManager loaded = new ProfileManager(((GlobalData) RuntimeEnvironment.getApplication()).storage);
        // The profile JSON has no gender field, a suggested tutor, and one privacy whose tutor_id
        // is "0".
        loaded.loadProfile("{\"id\":\"7\",\"email\":\"leo@example.com\",\"suggested_tutor\":\"papa@example.com\","
                + "\"privacies\":[{\"name\":\"marketing\",\"value\":\"1\",\"app_id\":\"mymc-ans67123\",\"tutor_id\":\"0\"}]}", null);
        assertEquals("papa@example.com", loaded.getTutorEmail());
        // The value "1" of the marketing privacy reads as enabled.
        assertTrue(loaded.isPrivacyEnabled("marketing"));
    }
}
