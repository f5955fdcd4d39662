/*
 * Shows the change-password form inside the base screen, sends the old and new password through
 * the MyMcAccount singleton, and acts on the result when a "MyMcResponse" event arrives. onCreate
 * builds the view and fonts. onResume sets request headers, creates the FormValidator and
 * registers for the event, so clickSubmit depends on onResume having run. The result is read from
 * the shared ResponseData holder, not from the event arguments. Success or an application-prefixed
 * error closes the screen, and any other error keeps it open with a dialog.
 */
package com.lorvinia.mcd.activities.mymc;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.SimpleDialog;

import app.api.ApiError;
import app.api.ApiException;
import app.api.ResponseData;
import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.network2.FormValidator;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMcChangePassword extends BaseActivity implements StringListener {

    /**
     * Both fields come from the same singleton. response is the holder the account object fills,
     * and onMessage reads it later.
     */
    private MyMcAccount myMcAccount = MyMcAccount.getInstance();
    private ResponseData response = myMcAccount.getResponseHolder();
    /**
     * Null until onResume assigns it, which clickSubmit relies on.
     */
    private FormValidator formValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        // The form is inflated into the rowMainContent container of the base layout and fills it
        // in both directions.
        contentContainer.addView(getLayoutInflater().inflate(R.layout.mymc_profile_password, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The header title may be absent from the layout, hence the null check before hiding it.
        if (findViewById(R.id.headerYellowTitle) != null)
            findViewById(R.id.headerYellowTitle).setVisibility(View.GONE);

        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("arial"), EditText.class);
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);

        ((TextView) findViewById(R.id.titleText)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
        ((TextView) findViewById(R.id.subTitle)).setTypeface(FontCache.getInstance().getTypeface("flamacm"));

        session.trackScreen("MyMc - ModifyPassword");
        bindBottomButtons();
        profileButton.setSelected(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        myMcAccount.addAppHeaders(appContext);
        formValidator = new FormValidator(appContext);

        // Registration repeats on every resume. onMessage still filters by event name because the
        // listener may receive other events.
        ListenerRegistry.register("MyMcResponse", this);
    }



    @Override
    public void onMessage(String event, String key) {

        if (!event.equals("MyMcResponse"))
            return;

        // Success means status_code equals the boxed Integer 200. Any other value, including one
        // of a different type, takes the error path.
        if (!response.getValue("status_code").equals(200)) {
            ApiError error = new ApiError(response.getValue("error").toString());

            // An application-prefixed error removes the stored session entry and then falls
            // through to finish(), closing the screen. The user/email_not_found case and every
            // other error show a dialog and return, leaving the form open for another try.
            if (error.hasPrefix("application")) {
                ProfileManager session = myMcAccount.getSession();
                session.removeValue("mymc-ans67123");
                myMcAccount.setSession(session);
            } else if (error.contains("user", "email_not_found")) {
                new SimpleDialog(appContext).showDialog(new String[]{
                        "ATTENZIONE!",
                        "La vecchia password non corrisponde."
                });
                return;
            }
            else {
                new SimpleDialog(appContext).showDialog(new String[]{
                        "ATTENZIONE!",
                        error.toLocalizedString(appContext)
                });

                return;
            }
        } else {
            // On success the session is replaced by whatever resetSession returns before the
            // screen closes.
            myMcAccount.setSession(myMcAccount.resetSession());
        }

        finish();
    }

    public void toggleOldPasswordText(View button) {
        EditText passwordText = (EditText) findViewById(R.id.pwd_old);
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD is masked text and plain text is
        // TYPE_CLASS_TEXT, so each call flips between hidden and visible. Any other input type
        // becomes masked.
        passwordText.setInputType(
                passwordText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ?
                        InputType.TYPE_CLASS_TEXT :
                        (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
        );
        // The font is re-applied after each input-type change, so the field keeps the same face in
        // both modes.
        passwordText.setTypeface(FontCache.getInstance().getTypeface("arial"));
    }

    /**
     * Same toggle as toggleOldPasswordText, applied to the new-password field.
     */
    public void toggleNewPasswordText(View button) {
        EditText passwordText = (EditText) findViewById(R.id.pwd_new);
        passwordText.setInputType(
                passwordText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ?
                        InputType.TYPE_CLASS_TEXT :
                        (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
        );
        passwordText.setTypeface(FontCache.getInstance().getTypeface("arial"));
    }

    //Action submit form
    public void clickSubmit(View button) {
        // validateView checks the fields under passwordFormContainer and returns their messages.
        // An empty list is the only case that sends a request.
        ArrayList<String> errors = formValidator.validateView(R.id.passwordFormContainer);

        if (errors.isEmpty()) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("oldpassword", ((EditText) findViewById(R.id.pwd_old)).getText().toString());
            parameters.put("newpassword", ((EditText) findViewById(R.id.pwd_new)).getText().toString());

            try {
                // This only starts the request, and the outcome is handled in onMessage. An
                // ApiException is just printed, so the user sees no dialog in that case.
                myMcAccount.changePassword(parameters, "mode-post");
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else {
            // buildMessage joins all validation errors into the text of a single dialog.
            new SimpleDialog(appContext).showDialog(new String[]{
                    "ATTENZIONE!",
                    formValidator.buildMessage(errors)
            });
        }
    }

}
