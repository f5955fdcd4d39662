/*
 * Runs a registration form or a profile-edit form, chosen by the ACTION extra in onCreate, and
 * drives both through asynchronous replies. onResume registers this activity for the
 * "MyMcResponse" channel and the four social-login callback keys, and onMessage routes every
 * message it gets. A social login loads the provider data into the profile and starts a social
 * check; a successful check stores that provider's token and refills the form. Submitting
 * validates the form, sorts the user by age from the birthday, and then either checks the email
 * while the next screen waits in pendingIntent, or sends only the changed fields. The MyMcAccount
 * singleton holds both the session profile and the response holder that every reply is read from.
 */
package com.lorvinia.mcd.activities.mymc;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.CustomChoiceDialog;
import com.lorvinia.mcd.components.SimpleDialog;
import com.lorvinia.mcd.components.StepperView;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import app.api.ApiError;
import app.api.ApiException;
import app.api.ResponseData;
import app.api.session.ProfileManager;
import app.api.request.MyMcAccount;
import social.login.FacebookHelper;
import social.login.GooglePlusHelper;
import social.login.InstagramHelper;
import social.login.TwitterHelper;
import app.network2.FormValidator;
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.StringListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MyMcRegister extends BaseActivity implements StringListener, DatePickerDialog.OnDateSetListener, TextView.OnEditorActionListener {

    /**
     * Both fields come from the same singleton; onMessage reads status and data from response, so
     * a message only carries its key and the details of the last call sit in this holder.
     */
    private MyMcAccount session = MyMcAccount.getInstance();
    private ResponseData response = session.getResponseHolder();
    private ProfileManager userProfile;
    private FormValidator formValidator;

    private Calendar myCalendar = Calendar.getInstance();

    /**
     * Set by clickSubmitRegister from the birthday text; it picks the branch of the submit switch.
     */
    private FormValidator.AgeCategory birthdayStatus;
    /**
     * Next screen held while an email check is in flight; it is launched only when a successful
     * mail-check reply arrives, and it is cleared in onCreate and at every submit.
     */
    private Intent pendingIntent;
    /**
     * Steps shown in the stepper: 2 makes an adult submit send its changes at once, and 0 or less
     * hides the stepper and skips the privacy screen.
     */
    private Integer stepMax = 3;
    /**
     * "CREATE" uses the register layout and a reset session; any other value uses the modify
     * layout and the current session, and "MODIFY" is the only other value the branches below act
     * on.
     */
    private String action = "CREATE";

    /**
     * Snapshot of profile params taken after the form is filled; getChangedProfileFields compares
     * the profile with it so that an update sends only edited fields.
     */
    HashMap<String, String> savedValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read on every start, also when the activity is recreated from saved state;
        // without extras the field defaults of 3 steps and "CREATE" apply.
        if (getIntent().getExtras() != null) {
            stepMax = getIntent().getExtras().getInt("STEP_MAX", 3);
            action = getIntent().getExtras().getString("ACTION", "CREATE");
        }

        // INFLATE BASE CONTENT LAYOUT
        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);

        if (action.equals("CREATE")) {
            View registerForm = getLayoutInflater().inflate(R.layout.mymc_profile_register, null);
            contentContainer.addView(registerForm, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Init profile manager
            session.setSession(session.resetSession());
            userProfile = session.getSession();

            // Marks the male button as selected and writes its tag into the profile gender, so a
            // new form starts with a gender set.
            clickSelectSex(contentContainer.findViewWithTag("male"));

            EditText cFieldPassword = (EditText) findViewById(R.id.reg_password);
            // The Done key on the password field submits the form through onEditorAction.
            cFieldPassword.setOnEditorActionListener(this);

        } else {
            View registerForm = getLayoutInflater().inflate(R.layout.mymc_profile_modify, null);
            contentContainer.addView(registerForm, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Init profile manager
            userProfile = session.getSession();

            // Fill form with the session profile
            fillForm(userProfile);
        }
        // Hide header bar
        if (findViewById(R.id.headerYellowTitle) != null)
            findViewById(R.id.headerYellowTitle).setVisibility(View.GONE);

        // Initialize current changes set, for later check in profile calls
        savedValues = userProfile.buildProfileParams();
        // Set Activity Fonts
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("arial"), EditText.class);
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);
        applyTypefaceByTag(contentContainer, FontCache.getInstance().getTypeface("flamacsb"), Button.class, "male");
        applyTypefaceByTag(contentContainer, FontCache.getInstance().getTypeface("flamacsb"), Button.class, "female");
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacm"), TextView.class);
        // Comes after the TextView pass so the tagged email view ends with the bold face should
        // that pass also reach it.
        applyTypefaceByTag(contentContainer, FontCache.getInstance().getTypeface("arialb"), TextView.class, "email");
        ((TextView) findViewById(R.id.titleText)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
        // Make Edittext unavailable for keyboard
        ((EditText) findViewById(R.id.reg_birthday)).setKeyListener(null);

        // Initialize stepper
        if (stepMax > 0) {
            ((StepperView) findViewById(R.id.mymcStepper)).setSteps(1, stepMax);
        } else {
            ((TextView) findViewById(R.id.titleText)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Reset pending intent
        pendingIntent = null;
        // TAG: Register Sub-Navigation state
        if (!action.equals("CREATE")) {
            // The tracked screen name follows the action, with edit for any non-CREATE value.
            super.session.trackScreen("MyMc - EditProfile");
        } else {
            super.session.trackScreen("MyMc - Register");
        }

        bindBottomButtons();
        // Highlights the profile tab in the bottom bar that bindBottomButtons has just set up.
        profileButton.setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adds the request headers on every resume, before any call from this screen is made.
        session.addAppHeaders(appContext);
        if (action.equals("CREATE")) {
            // For CREATE the session is reset on every resume, not only when the activity is
            // created.
            session.setSession(session.resetSession());
        }
        // Close the screen if no valid session is found
        if (action.equals("CREATE") || session.getSession().getTokenFor("mymc-ans67123") != null) {
            // Instantiate form field validator
            formValidator = new FormValidator(appContext);

            // Register for async resource handling
            ListenerRegistry.register("MyMcResponse", this);

            // After a provider branch runs, onMessage returns early because these keys are not
            // "MyMcResponse".
            ListenerRegistry.register(FacebookHelper.LOGIN_CALLBACK, this);
            ListenerRegistry.register(FacebookHelper.GRAPH_CALLBACK, this);
            ListenerRegistry.register(GooglePlusHelper.GPLUS_CALLBACK, this);
            ListenerRegistry.register(TwitterHelper.TWITTER_CALLBACK, this);
            ListenerRegistry.register(InstagramHelper.INSTAGRAM_CALLBACK, this);
        } else {
            // In edit mode, a session with no "mymc-ans67123" token closes the screen and
            // registers no listeners.
            finish();
        }
    }

    /**
     * Each provider branch turns a successful callback into the next request, and the
     * "MyMcResponse" part reads its status and call name from the shared response holder.
     */
    @Override
    public void onMessage(String key, String value) {
        // On Facebook success login
        if (key.equals(FacebookHelper.LOGIN_CALLBACK)) {
            // Callback values that start with "cancelled" or "error" are ignored; otherwise the
            // Graph path "/me" is asked for id, name, email, gender and birthday, and its reply
            // comes back as GRAPH_CALLBACK.
            if (!value.startsWith("cancelled") && !value.startsWith("error")) {
                Bundle params = new Bundle();
                params.putString("fields", "id,name,email,gender,birthday");
                FacebookHelper.getInstance().requestGraphPath("/me", params);

            }
        // On Facebook profile data
        } else if (key.equals(FacebookHelper.GRAPH_CALLBACK)) {
            if (!value.startsWith("cancelled") && !value.startsWith("error")) {
                String uid;
                try {
                    JSONObject response = new JSONObject(value);
                    // A missing id throws JSONException rather than giving null; the catch only
                    // prints the trace, so the login quietly stops.
                    uid = response.getString("id");
                    if (uid != null) {
                        userProfile.loadProfile(value, ProfileManager.Provider.FACEBOOK);
                        session.setSession(userProfile);

                        // The reply comes back on "MyMcResponse" with the social-check call, where
                        // the provider token is stored and the form is filled.
                        session.checkSocialAccount(uid, ProfileManager.Provider.FACEBOOK.toString(), "mode-post");
                    }
                } catch (JSONException | ApiException err) {
                    err.printStackTrace();
                }
            }

        // On Google success login
        } else if (key.equals(GooglePlusHelper.GPLUS_CALLBACK)) {
            if (!value.startsWith("cancelled") && !value.startsWith("error")) {
                String uid;
                try {
                    JSONObject response = new JSONObject(value);
                    // Google, Twitter and Instagram payloads carry the account id under "uid",
                    // while the Facebook Graph reply uses "id".
                    uid = response.getString("uid");
                    if (uid != null) {
                        userProfile.loadProfile(value, ProfileManager.Provider.GOOGLE_PLUS);
                        session.setSession(userProfile);

                        session.checkSocialAccount(uid, ProfileManager.Provider.GOOGLE_PLUS.toString(), "mode-post");
                    }
                } catch (JSONException | ApiException err) {
                    err.printStackTrace();
                }
            }

        // On Twitter success login
        } else if (key.equals(TwitterHelper.TWITTER_CALLBACK)) {
            if (!value.startsWith("cancelled") && !value.startsWith("error")) {
                String uid;
                try {
                    JSONObject response = new JSONObject(value);
                    uid = response.getString("uid");
                    if (uid != null) {
                        userProfile.loadProfile(value, ProfileManager.Provider.TWITTER);
                        session.setSession(userProfile);

                        session.checkSocialAccount(uid, ProfileManager.Provider.TWITTER.toString(), "mode-post");
                    }
                } catch (JSONException | ApiException err) {
                    err.printStackTrace();
                }
            }

        // On Instagram success login
        } else if (key.equals(InstagramHelper.INSTAGRAM_CALLBACK)) {
            if (!value.startsWith("cancelled") && !value.startsWith("error")) {
                String uid;
                try {
                    JSONObject response = new JSONObject(value);
                    uid = response.getString("uid");
                    if (uid != null) {
                        userProfile.loadProfile(value, ProfileManager.Provider.INSTAGRAM);
                        session.setSession(userProfile);

                        session.checkSocialAccount(uid, ProfileManager.Provider.INSTAGRAM.toString(), "mode-post");
                    }
                } catch (JSONException | ApiException err) {
                    err.printStackTrace();
                }
            }
        }
        if (!key.equals("MyMcResponse"))
            return;

        // Any status other than 200 ends handling here after a dialog, so the success branches
        // below run only for status 200.
        if (!response.getValue("status_code").equals(200)) {
            ApiError myErr = new ApiError(response.getValue("error").toString());
            // An email that is already registered gets a two-button dialog for logging in or
            // recovering the password, and no provider is disconnected.
            if (myErr.hasPrefix("error.email_not_available")) {

                CustomChoiceDialog emailTakenDialog = new EmailTakenDialog(this, appContext);

                final Button action1Button = (Button) emailTakenDialog.getDialog().findViewById(R.id.action1_button);

                action1Button.setText("ACCEDI");

                final Button action2Button = (Button) emailTakenDialog.getDialog().findViewById(R.id.action2_button);

                action2Button.setText("RECUPERA PASSWORD");

                emailTakenDialog.showDialog(new String[]{"ATTENZIONE!", "Hai inserito un indirizzo e-mail presente nei nostri sistemi. Se lo hai già utilizzato per registrarti a un'attività McDonald's puoi accedere con le credenziali in tuo possesso. Se non ricordi la tua password puoi crearne una nuova per attivare il tuo account"});

            } else {
                // An error code starting with "error.<provider>" or "social.<provider>"
                // disconnects that provider before its message is shown; the return stops after
                // the first match, so only one dialog appears.
                for (ProfileManager.Provider provider : ProfileManager.Provider.values()) {
                    if (myErr.hasPrefix("error." + provider.toString()) || myErr.hasPrefix("social." + provider.toString())) {
                        session.disconnectSocial(provider);
                        new SimpleDialog(appContext).showDialog(new String[]{"ATTENZIONE!", myErr.toLocalizedString(appContext)});
                        return;
                    }
                }
                // Errors tied to no provider only show the localized message.
                new SimpleDialog(appContext).showDialog(new String[]{"ATTENZIONE!", myErr.toLocalizedString(appContext)});
            }
            return;
        }

        // Successful replies are routed by the "call" field: an exact match for the social check,
        // "contains" for the mail check and register calls, and a prefix match for app info.
        if (response.getValue("call").equals(AppConfig.MYMC_SOCIAL_CHECK.getValue())) {
            // "data:provider" names the provider that was checked; that helper's current token is
            // saved on the profile before the form is refilled.
            String social = (String) response.getValue("data:provider");
            if (social.equals(ProfileManager.Provider.FACEBOOK.toString())) {
                userProfile.storeAccessToken(ProfileManager.Provider.FACEBOOK, FacebookHelper.getInstance().getAccessToken().getToken());
                fillForm(userProfile);
            }
            if (social.equals(ProfileManager.Provider.GOOGLE_PLUS.toString())) {
                String token = GooglePlusHelper.getInstance().getIdToken();
                userProfile.storeAccessToken(ProfileManager.Provider.GOOGLE_PLUS, token);
                fillForm(userProfile);
            }
            if (social.equals(ProfileManager.Provider.TWITTER.toString())) {
                String token = TwitterHelper.getInstance().getAccessToken();
                userProfile.storeAccessToken(ProfileManager.Provider.TWITTER, token);
                fillForm(userProfile);
            }
            if (social.equals(ProfileManager.Provider.INSTAGRAM.toString())) {
                String token = InstagramHelper.getInstance().getAccessToken();
                userProfile.storeAccessToken(ProfileManager.Provider.INSTAGRAM, token);
                fillForm(userProfile);
            }
        } else if (response.getValue("call").toString().contains(AppConfig.MYMC_MAIL_CHECK.getValue())) {
            // If calling intent is a registration, recall it
            if (pendingIntent != null) {
                // Only clickSubmitRegister sets pendingIntent, so a successful email check moves
                // on to the tutor or privacy screen chosen there; other mail checks launch
                // nothing.
                globalData.launchIntent(appContext, pendingIntent);
            }
            pendingIntent = null;

        } else if (response.getValue("call").toString().startsWith(AppConfig.MYMC_GET_APPINFO.getValue())) {
            // Privacies are stored only when the reply carries them.
            if (response.getValue("data:privacies") != null)
                session.setPrivacies((JSONArray) response.getValue("data:privacies"));

        } else if (response.getValue("call").toString().contains(AppConfig.MYMC_REGISTER.getValue())) {
            // The returned user is loaded into the profile; a non-empty token is stored under
            // "mymc-ans67123", the key onResume needs to keep an edit screen open.
            if (response.getValue("data:user") != null) {
                userProfile.loadProfile(response.getValue("data:user").toString(), null);
                if (response.getValue("data:token") != null && !response.getText("data:token", true).isEmpty()) {
                    userProfile.storeValue("mymc-ans67123", response.getText("data:token", true));
                }
                session.setSession(userProfile);
            }

            // CREATE goes to the thank-you screen, MODIFY with a stepper goes to login with
            // AUTOLOGIN, and MODIFY without a stepper shows a success dialog and stays; any other
            // action does nothing.
            Intent launchActivity = null;
            if (action.equals("CREATE")) {
                launchActivity = new Intent(appContext, MyMcThankyou.class);
            } else if (action.equals("MODIFY")) {
                if (stepMax > 0) {
                    launchActivity = new Intent(appContext, MyMcLogin.class);
                    launchActivity.putExtra("AUTOLOGIN", true);
                } else {
                    SimpleDialog successDialog = new SimpleDialog(appContext);
                    successDialog.showDialog(new String[]{"SUCCESSO!", "Hai aggiornato i tuoi dati!"});
                    return;
                }
            } else {
                return;
            }

            globalData.launchIntent(appContext, launchActivity);
            // Finishing removes this form from the back stack once the next screen is launched.
            finish();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Stores the picked date so the next picker opens on it.
        myCalendar.set(year, monthOfYear, dayOfMonth);

        // Builds dd-MM-yyyy, the format fillForm parses and ageCategory is given; months arrive
        // zero-based, so year 2001, monthOfYear 2 and day 5 give "05-03-2001".
        StringBuilder bDay = new StringBuilder();
        if (dayOfMonth < 10)
            bDay.append(0);

        bDay.append(dayOfMonth);

        bDay.append("-");
        if ((1 + monthOfYear) < 10)
            bDay.append(0);

        bDay.append(1 + monthOfYear).append("-").append(year);

        ((EditText) findViewById(R.id.reg_birthday)).setText(bDay);
    }

    public void clickBirthdaySelector(View v) {
        // Opens on myCalendar, which holds the current date until a date is picked or fillForm
        // parses a stored birthday.
        new DatePickerDialog(appContext, this,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The view must be one of two buttons whose parent holds both the "male" and "female" tags;
     * any tag other than "male" selects female, and the raw tag text becomes the profile gender.
     */
    public void clickSelectSex(View v) {

        String current = v.getTag().toString();
        ViewGroup sex = (ViewGroup) v.getParent();
        Button male = (Button) sex.findViewWithTag("male");
        Button female = (Button) sex.findViewWithTag("female");

        if (current.equals("male")) {
            male.setBackgroundResource(R.color.for_title_yellow);
            male.setTextColor(appContext.getResources().getColor(R.color.bck_main_green));
            female.setBackgroundResource(R.color.grey_button_mymc);
            female.setTextColor(appContext.getResources().getColor(R.color.mymc_grey_profile_link));
        } else {
            male.setBackgroundResource(R.color.grey_button_mymc);
            male.setTextColor(appContext.getResources().getColor(R.color.mymc_grey_profile_link));
            female.setBackgroundResource(R.color.for_title_yellow);
            female.setTextColor(appContext.getResources().getColor(R.color.bck_main_green));
        }
        userProfile.setGender(current);
    }

    public void clickSocialLogin(View v) {

        // The tag must equal a Provider's toString to start that login; an unmatched tag does
        // nothing, and the result comes back later through the registered callback key.
        String current = v.getTag().toString();
        for (ProfileManager.Provider provider : ProfileManager.Provider.values()) {
            if (current.equals(provider.toString())) {
                session.loginWithSocial(provider);
            }
        }
    }

    /**
     * Called by the submit button or, with a null view, by the Done key; the view is never read.
     */
    public void clickSubmitRegister(View v) {

        // Reset pending intent
        pendingIntent = null;

        // Validate register form
        ArrayList<String> errList = formValidator.validateView(R.id.registerFormContainer);
        // Gender is not one of the validated fields, so its absence is added here as
        // "required*sesso".
        if(userProfile.getGender().isEmpty())
            errList.add("required*sesso");

        if (errList.isEmpty()) {

            String birthDay = ((EditText) findViewById(R.id.reg_birthday)).getText().toString();

            // Set ApiParams () based on form values. Also check new user age
            birthdayStatus = formValidator.ageCategory(birthDay, "dd-MM-yyyy");

            if (userProfile == null)
                userProfile = session.getSession();

            // The snapshot is taken before the setters below, so the values they write still count
            // as changed.
            if(savedValues == null)
                savedValues = userProfile.buildProfileParams();

            // Email and password are written only when creating; the edit layout shows the email
            // as read-only text.
            if (action.equals("CREATE")) {
                userProfile.setEmail(((EditText) findViewById(R.id.reg_email)).getText().toString().trim());
                userProfile.setPassword(((EditText) findViewById(R.id.reg_password)).getText().toString());
            }

            userProfile.setFirstName(((EditText) findViewById(R.id.reg_name)).getText().toString());
            userProfile.setLastName(((EditText) findViewById(R.id.reg_surname)).getText().toString());
            userProfile.setBirthday(birthDay);

            try {
                switch (birthdayStatus) {
                    // A user classed as 13 or younger is stopped with a dialog, and nothing is
                    // sent.
                    case IS_LTE_13:
                        SimpleDialog tooYoungDialog = new SimpleDialog(appContext);
                        tooYoungDialog.showDialog(new String[]{"ATTENZIONE!", "Per iscriverti devi avere più di 13 anni."});
                        break;

                    case IS_BW_13_18:
                        // Between 13 and 18, CREATE stores the profile and checks the email; the
                        // reply then launches MyMcTutor from pendingIntent. MODIFY sends the
                        // changed fields directly.
                        if (action.equals("CREATE")) {
                            session.setSession(userProfile);
                            pendingIntent = new Intent(appContext, MyMcTutor.class);
                            session.checkEmail(userProfile.getEmail(), "mode-post");
                        } else if (action.equals("MODIFY")) {
                            session.updateRegistration(userProfile.getChangedProfileFields(savedValues), "mode-post");
                        }
                        break;

                    case IS_GTE_18:
                        // If stepper max is 2, send the modification
                        if (stepMax == 2) {
                            session.updateRegistration(userProfile.getChangedProfileFields(savedValues), "mode-post");
                            break;
                        }

                        // If we need to proceed to privacies selection
                        if (stepMax > 0) {
                            // CREATE checks the email first and opens the privacy screen when the
                            // reply comes; the edit path opens it at once with ACTION MODIFY and
                            // sends nothing yet.
                            if (action.equals("CREATE")) {
                                session.setSession(userProfile);
                                pendingIntent = new Intent(appContext, MyMcPrivacies.class);
                                session.checkEmail(userProfile.getEmail(), "mode-post");
                            } else {
                                session.setSession(userProfile);
                                Intent nextAct = new Intent(appContext, MyMcPrivacies.class);
                                nextAct.putExtra("ACTION", "MODIFY");
                                globalData.launchIntent(appContext, nextAct);
                            }

                        } else {
                            // With no stepper only MODIFY sends anything; CREATE does nothing in
                            // this case.
                            if (action.equals("MODIFY"))
                                session.updateRegistration(userProfile.getChangedProfileFields(savedValues), "mode-post");
                        }
                        break;

                    // ageCategory could not read the birthday text, for example when the field is
                    // empty.
                    case DATE_ERROR:
                        SimpleDialog dateErrorDialog = new SimpleDialog(appContext);
                        dateErrorDialog.showDialog(new String[]{"ATTENZIONE!", "Impossibile leggere il campo Data di nascita."});
                        break;
                }
            } catch (ApiException err) {
                // API failures from these calls are only printed, and the user sees no dialog.
                err.printStackTrace();
            }
        } else {
            SimpleDialog errorDialog = new SimpleDialog(appContext);
            // All validation errors are joined into one message by the validator.
            errorDialog.showDialog(new String[]{"ATTENZIONE!", formValidator.buildMessage(errList)});
        }
    }

    /**
     * Copies profile values into the form; it runs on edit-mode startup and after a successful
     * social check, and in CREATE it also swaps the label under the social buttons.
     */
    private void fillForm(ProfileManager profile) {
        if (action.equals("CREATE")) {
            ((TextView) findViewById(R.id.underSocialText)).setText(appContext.getString(R.string.mymc_register_password_label_social));
            ((EditText) findViewById(R.id.reg_email)).setText(profile.getEmail());
        } else {
            ((TextView) findViewById(R.id.reg_email)).setText(profile.getEmail());
        }

        ((EditText) findViewById(R.id.reg_name)).setText(profile.getFirstName());
        ((EditText) findViewById(R.id.reg_surname)).setText(profile.getLastName());

        // "M" selects male, any other non-empty gender selects female, and a null or empty gender
        // leaves the buttons as they are.
        if (profile.getGender() != null && !profile.getGender().equals("")) {
            if (profile.getGender().equals("M"))
                clickSelectSex(contentContainer.findViewWithTag("male"));
            else
                clickSelectSex(contentContainer.findViewWithTag("female"));
        }

        // The stored birthday must be dd-MM-yyyy; since setText follows parse, a parse failure
        // leaves both the calendar and the field unchanged.
        String dob = profile.getBirthday();
        try {
            if (dob != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                this.myCalendar.setTime(sdf.parse(dob));
                ((EditText) findViewById(R.id.reg_birthday)).setText(dob);
            }
        } catch (ParseException err) {
            // To do -> invalid date format message box
        }
    }

    public void openChangePassword(View v){
        // Opens the change-password screen without passing any data.
        globalData.launchActivity(appContext, MyMcChangePassword.class);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only Done submits, and returning true consumes it; other actions keep their default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            clickSubmitRegister(null);
            return true;
        }
        return false;
    }

    public void togglePasswordText(View v) {
        EditText editText = (EditText) findViewById(R.id.reg_password);
        // Toggles between exactly password text and plain text; any other input type becomes
        // password text.
        editText.setInputType(
                editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ?
                        InputType.TYPE_CLASS_TEXT : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
        );
        // The typeface is reset because changing the input type can replace it.
        editText.setTypeface(FontCache.getInstance().getTypeface("arial"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to all four helpers, since this method does not check which
        // request it answers.
        GooglePlusHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        TwitterHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        InstagramHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
