/*
 * Runs the MyMc login screen. The form or an AUTOLOGIN extra starts session.login, and the reply
 * comes back later through onMessage for the "MyMcResponse" event; onMessage reads it from the
 * response holder shared with the MyMcAccount singleton, not from the message text. A failed reply
 * is routed by its ApiError to the reactivation, registration, privacy or mail-resend screens,
 * while a successful login stores the profile and opens the user profile. On first show the
 * privacy list is fetched if the singleton holds none. formValidator and referral are set only in
 * onResume, so clickLogin and storeSession rely on onResume having run.
 */
package com.lorvinia.mcd.activities.mymc;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.SimpleDialog;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import app.api.ApiError;
import app.api.ApiException;
import app.api.ResponseData;
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.network2.FormValidator;
import app.network2.NetworkStatus;
import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMcLogin extends BaseActivity implements StringListener {

    /**
     * Both fields point into the MyMcAccount singleton, so every screen using it sees the same
     * session and the same last reply.
     */
    private MyMcAccount session = MyMcAccount.getInstance();
    private ResponseData response = session.getResponseHolder();
    private String referral;
    private FormValidator formValidator;

    /**
     * Rebuilds the stored profile from a reply. Nothing changes when the reply has no data:user.
     * The data:token value and the two "true" flags are stored only for a non-empty token, and the
     * referral read in onResume becomes the pending section. The profile is handed back with
     * setSession only after all edits.
     */
    private void storeSession(ResponseData data) {

        if (data.getValue("data:user") != null) {

            // The profile comes from resetSession, not getSession, and is then filled from the
            // data:user text.
            ProfileManager profile = session.resetSession();
            profile.loadProfile(data.getValue("data:user").toString(), null);

            if (data.getValue("data:token")!=null&&!data.getText(
                    "data:token", true).isEmpty()) {

                profile.storeValue("mymc-ans67123",
                        data.getText("data:token", true));
                profile.storeValue("mymc_user_logged", "true");
                profile.storeValue("mymc-summerdays-alert", "true");
            }

            if (referral != null)
                profile.setPendingSection(referral);


            session.setSession(profile);
        }

    }

    /**
     * Starts a login from the form and returns before the server replies; the outcome is handled
     * in onMessage. When offline, a warning dialog is shown and nothing is sent.
     */
    public void clickLogin(View view) {

        if (!NetworkStatus.isConnected()) {

            new SimpleDialog(appContext)
                    .showDialog(new String[]{"ATTENZIONE!",
                            "Non sei connesso ad Internet!\nVerifica la connettività e riprova."});
        } else {

            // Validation errors are joined by buildMessage into one dialog, and no request is
            // made.
            ArrayList<String> errors = formValidator.validateView(R.id.loginFormContainer);
            if (errors.isEmpty()) {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("email", ((EditText) findViewById(R.id.login_username_input)).getText().toString().trim());
                // The email is trimmed, but the password is sent as typed, so leading or trailing
                // spaces stay part of it.
                params.put("password", ((EditText) findViewById(R.id.login_password_input)).getText().toString());

                try {

                    session.login(params, "mode-post");

                } catch (ApiException e) {
                    // A failed send is only printed; no dialog is shown here.
                    e.printStackTrace();
                }
            } else {

                new SimpleDialog(appContext)
                        .showDialog(new String[]{"ATTENZIONE!", formValidator.buildMessage(errors)});
            }
        }
    }

    /**
     * Handles every "MyMcResponse" reply while this screen is registered, including the app info
     * fetch from onCreate, so the status and the call path decide the branch. Error branches are
     * tried in order: an error with both a validation and a privacies prefix goes to MyMcRegister
     * with STEP_MAX 3, never to MyMcPrivacies.
     */
    @Override
    public void onMessage(String event, String jsonMessage) {

        Intent intent;

        if (!event.equals("MyMcResponse"))
            return;

        if (!response.getValue("status_code").equals(200)) {

            ApiError error = new ApiError(response.getValue("error").toString());

            // An invalid token only removes the value stored under mymc-ans67123 from the session;
            // no dialog is shown and the screen stays.
            if (error.contains("application", "application_invalid_token_error")) {

                ProfileManager preferenceEditor = session.getSession();
                preferenceEditor.removeValue("mymc-ans67123");
                session.setSession(preferenceEditor);

            } else if (error.contains("user", "user_user_disabled")) {

                // The profile is stored in the shared session before the reactivation screen
                // opens, and the trimmed email from the form travels as the REACTIVATE extra.
                storeSession(response);

                intent = new Intent(appContext, MyMcReactivateUser.class);
                intent.putExtra("REACTIVATE",
                        ((EditText) findViewById(R.id.login_username_input))
                                .getText().toString().trim());
                globalData.launchIntent(appContext, intent);

            } else if (error.hasPrefix("validation")) {

                //  IF VALIDATION ERROR -> REDIRECT USER DIRECTLY TO EDIT!

                storeSession(response);
                intent = new Intent(appContext, MyMcRegister.class);
                // Inside the validation branch, a privacies prefix raises STEP_MAX from 2 to 3;
                // both cases use ACTION MODIFY.
                if (error.hasPrefix("privacies")) {

                    intent.putExtra("ACTION", "MODIFY");
                    intent.putExtra("STEP_MAX", 3);

                } else {

                    intent.putExtra("ACTION", "MODIFY");
                    intent.putExtra("STEP_MAX", 2);
                }

                globalData.launchIntent(appContext, intent);

            } else if (error.hasPrefix("privacies")) {

                //  IF PRIVACY ERROR -> REDIRECT USER DIRECTLY TO THE PRIVACY STEP!

                storeSession(response);
                // Reached only for privacy errors without a validation prefix. MODIFY with
                // STEP_MAX 2 makes MyMcPrivacies show step 1 of 2, and on success it sends the
                // user back here with AUTOLOGIN.
                intent = new Intent(appContext, MyMcPrivacies.class);
                intent.putExtra("ACTION", "MODIFY");
                intent.putExtra("STEP_MAX", 2);
                globalData.launchIntent(appContext, intent);

            } else if (error.hasPrefix("tutor")) {

                // REDIRECT USER TO RESEND TUTOR MAIL

                storeSession(response);
                globalData.launchActivity(appContext, MyMcTutorResendMail.class);

            } else if (error.contains("user", "user_pending_activation")) {

                // REDIRECT USER TO RESEND USER MAIL

                storeSession(response);
                globalData.launchActivity(appContext, MyMcUserResendMail.class);

            } else {

                // Any other error is shown as its localized text, and the user stays on the form.
                new SimpleDialog(appContext).showDialog(
                        new String[]{"ATTENZIONE!", error.toLocalizedString(appContext)});
            }

        } else if (response.getValue("call").toString()
                .startsWith(AppConfig.MYMC_GET_APPINFO.getValue())) {

            // The app info reply is matched with startsWith, so any call beginning with the
            // configured value counts. Its privacies are kept in the singleton, where
            // MyMcPrivacies reads them.
            if (response.getValue("data:privacies") != null)
                session.setPrivacies((JSONArray) response
                        .getValue("data:privacies"));

        } else if (response.getValue("call").equals(AppConfig.MYMC_FORGOT_PSW.getValue())) {

            // the forgot password response needs no action here

        } else {

            // Any other 200 reply is taken as a successful login. The session is stored, the
            // profile screen opens with SKIP_USER_UPDATE, and finish closes the login screen.
            storeSession(response);
            intent = new Intent(appContext, MyMcUserProfile.class);
            intent.putExtra("SKIP_USER_UPDATE", true);
            globalData.launchIntent(appContext, intent);

            finish();
        }

    }

    /**
     * Opens MyMcForgotPassword behind the same offline guard as clickLogin.
     */
    public void forgotPassword(View view) {

        if (!NetworkStatus.isConnected()) {

            new SimpleDialog(appContext)
                    .showDialog(new String[]{"ATTENZIONE!",
                            "Non sei connesso ad Internet!\nVerifica la connettività e riprova."});
        } else {

            globalData.launchActivity(appContext, MyMcForgotPassword.class);
        }
    }

    /**
     * Opens MyMcRegister with no extras, behind the same offline guard.
     */
    public void gotoRegister(View view) {

        if (!NetworkStatus.isConnected()) {

            new SimpleDialog(appContext)
                    .showDialog(new String[]{"ATTENZIONE!",
                            "Non sei connesso ad Internet!\nVerifica la connettività e riprova."});
        } else {

            globalData.launchActivity(appContext, MyMcRegister.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Autologin runs only on a fresh start, not after recreation. It also needs the AUTOLOGIN
        // extra to be true and the singleton to still hold a password; MyMcPrivacies sends that
        // extra after a successful update.
        if (savedInstanceState == null &&
                getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean("AUTOLOGIN") &&
                session.getPassword() != null) {

            session.addAppHeaders(appContext);
            // Headers and the listener are set here because onResume, which normally sets them,
            // runs after onCreate and would miss the login reply.
            ListenerRegistry.register("MyMcResponse", this);

            HashMap<String, String> params = new HashMap<String, String>();
            // Credentials come from the stored session email and password, not from the form,
            // which is not inflated yet.
            params.put("email", session.getSession().getEmail());
            params.put("password", session.getPassword());

            try {

                session.login(params, "mode-post");

            } catch (ApiException e) {
                e.printStackTrace();
            }

        }

        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.addView(getLayoutInflater().inflate(
                        R.layout.mymc_profile_login, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));


        TextView registerNowText = (TextView) findViewById(R.id.registernow_txt);
        // OR-ing the flag keeps the existing paint flags and adds the underline.
        registerNowText.setPaintFlags(registerNowText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("arial"), EditText.class);
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);
        // These class-wide passes run before the title and subtitle faces are set, so those two
        // per-view faces are applied last.
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), TextView.class);
        ((TextView) findViewById(R.id.titleText)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
        ((TextView) findViewById(R.id.subTitle)).setTypeface(FontCache.getInstance().getTypeface("flamacm"));

        // App info is fetched only while session.getPrivacies() is null. The privacies in the reply
        // are stored in onMessage.
        if (session.getPrivacies() == null) {

            // Registering here lets the fetch reply reach onMessage even though onResume has not
            // run yet.
            ListenerRegistry.register("MyMcResponse", this);
            try {

                session.fetchAppInfo(null, "mode-get-nomodal");

            } catch (ApiException e) {
                e.printStackTrace();
            }
        }

        super.session.trackScreen("MyMc - Login");

        bindBottomButtons();
        profileButton.setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        session.addAppHeaders(BaseActivity.appContext);
        // A new validator is built on every resume; clickLogin needs it.
        this.formValidator = new FormValidator(BaseActivity.appContext);

        ListenerRegistry.register("MyMcResponse", this);

        // The referral is read on every resume and used by storeSession as the pending section; it
        // becomes null when MYMC_REFERRAL is absent from the extras.
        if (getIntent().getExtras() != null)
            referral = getIntent().getExtras().getString("MYMC_REFERRAL");


    }
}
