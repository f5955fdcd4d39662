/*
 * Lets a signed-in user deactivate their account by typing the password and confirming in a
 * dialog. clickSubmit shows the confirmation and wires its button to a DisableUserClickListener
 * built with this activity and the dialog. disableAccount validates the field and sends the delete
 * request through the MyMcAccount singleton. The result arrives as a "MyMcResponse" event, and
 * onMessage reads it from the shared ResponseData holder. onResume must run first, because it sets
 * headers, creates the validator and registers the listener.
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

public class MyMcDisableUser extends BaseActivity implements StringListener {

    private MyMcAccount myMcAccount = MyMcAccount.getInstance();
    private ResponseData response = myMcAccount.getResponseHolder();
    /**
     * Assigned in onResume, and disableAccount relies on it being set.
     */
    private FormValidator formValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        // The disable form is inflated into the base screen's rowMainContent container.
        contentContainer.addView(getLayoutInflater().inflate(R.layout.mymc_profile_disable, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The header title may not exist in this layout, so it is hidden only when found.
        if (findViewById(R.id.headerYellowTitle) != null)
            findViewById(R.id.headerYellowTitle).setVisibility(View.GONE);

        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("arial"), EditText.class);
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);

        ((TextView) findViewById(R.id.titleText)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
        ((TextView) findViewById(R.id.subTitle)).setTypeface(FontCache.getInstance().getTypeface("flamacm"));

        session.trackScreen("MyMc - DisableAccount");
        bindBottomButtons();
        profileButton.setSelected(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        myMcAccount.addAppHeaders(appContext);
        formValidator = new FormValidator(appContext);

        // Registered on each resume. onMessage ignores events with any other name.
        ListenerRegistry.register("MyMcResponse", this);
    }



    @Override
    public void onMessage(String event, String key) {

        if (!event.equals("MyMcResponse"))
            return;

        // Only a status_code equal to the Integer 200 counts as success.
        if (!response.getValue("status_code").equals(200)) {
            ApiError error = new ApiError(response.getValue("error").toString());

            // An application-prefixed error drops the stored session entry and closes the screen.
            // The other two error branches show a dialog and keep the form open.
            if (error.hasPrefix("application")) {
                ProfileManager session = myMcAccount.getSession();
                session.removeValue("mymc-ans67123");
                myMcAccount.setSession(session);
                finish();
            } else if (error.contains("user", "email_not_found")) {
                new SimpleDialog(appContext).showDialog(new String[]{
                        "ATTENZIONE!",
                        "La vecchia password non corrisponde."
                });
            }
            else {

                new SimpleDialog(appContext).showDialog(new String[]{
                        "ATTENZIONE!",
                        error.toLocalizedString(appContext)
                });
            }
        } else {

            // Success replaces the session with resetSession's result and then closes the screen.
            myMcAccount.setSession(myMcAccount.resetSession());

            finish();
        }
    }

    public void togglePasswordText(View button) {
        EditText passwordText = (EditText) findViewById(R.id.pwd_user);
        // Masked password text and plain text alternate, so each tap toggles visibility. The
        // typeface is set again afterwards because the type change can reset it.
        passwordText.setInputType(
                passwordText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ?
                        InputType.TYPE_CLASS_TEXT :
                        (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
        );
        passwordText.setTypeface(FontCache.getInstance().getTypeface("arial"));
    }

    /**
     * Nothing is sent here; this only asks for confirmation. The dialog's close button is
     * relabelled and its click listener replaced, so the tap goes to DisableUserClickListener
     * instead of any handler SimpleDialog set.
     */
    public void clickSubmit(View button) {
        SimpleDialog dialog = new SimpleDialog(appContext);
        dialog.showDialog(new String[]{
                "ATTENZIONE!",
                "Confermi di voler disattivare il tuo account?"
        });

        ((Button) dialog.getDialog().findViewById(R.id.close_button)).setText("CONFERMA");
        dialog.getDialog().findViewById(R.id.close_button).setOnClickListener(new DisableUserClickListener(this, dialog));
    }

    /**
     * Validates passwordFormContainer. If it passes, the typed password is sent as 'password' in a
     * POST-mode delete request, and the outcome is handled in onMessage.
     */
    public void disableAccount() {
        ArrayList<String> errors = formValidator.validateView(R.id.passwordFormContainer);

        if (errors.isEmpty()) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("password", ((EditText) findViewById(R.id.pwd_user)).getText().toString());

            try {
                myMcAccount.deleteAccount(parameters, "mode-post");
            } catch (ApiException e) {
                // The exception is only printed, so no message reaches the user.
                e.printStackTrace();
            }
        } else {
            // All validation messages are combined into one dialog and no request is made.
            new SimpleDialog(appContext).showDialog(new String[]{
                    "ATTENZIONE!",
                    formValidator.buildMessage(errors)
            });
        }
    }

}
