/*
 * Collects an email address, asks the MyMcAccount singleton to start a password reset, then tells
 * the user to check their mail. clickSubmit validates forgotFormContainer and sends the trimmed
 * email. onResume must have run first to set headers, create the validator and register for
 * "MyMcResponse". When that event arrives, onMessage shows the same information dialog whatever
 * the status code. Before that, it drops the stored session entry on an application-prefixed
 * error. ForgotPasswordDismissListener handles the dialog being dismissed.
 */
package com.lorvinia.mcd.activities.mymc;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.InfoDialog;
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

public class MyMcForgotPassword extends BaseActivity implements StringListener {

    private MyMcAccount myMcAccount = MyMcAccount.getInstance();
    private ResponseData response = myMcAccount.getResponseHolder();
    /**
     * Created in onResume, and clickSubmit depends on it.
     */
    private FormValidator formValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.addView(getLayoutInflater().inflate(R.layout.mymc_profile_forgot, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (findViewById(R.id.headerYellowTitle) != null)
            findViewById(R.id.headerYellowTitle).setVisibility(View.GONE);

        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("arial"), EditText.class);
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);

        ((TextView) findViewById(R.id.titleText)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
        ((TextView) findViewById(R.id.subTitle)).setTypeface(FontCache.getInstance().getTypeface("flamacm"));

        session.trackScreen("MyMc - ForgotPassword");
        bindBottomButtons();
        profileButton.setSelected(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        myMcAccount.addAppHeaders(appContext);
        formValidator = new FormValidator(appContext);

        ListenerRegistry.register("MyMcResponse", this);

    }

    @Override
    public void onMessage(String event, String key) {

        if (!event.equals("MyMcResponse"))
            return;

        // Apart from clearing the session entry on an application-prefixed error, a non-200 result
        // is not inspected. Execution reaches the dialog exactly as on success.
        if (!response.getValue("status_code").equals(200)) {
            ApiError error = new ApiError(response.getValue("error").toString());

            if (error.hasPrefix("application")) {
                ProfileManager session = myMcAccount.getSession();
                session.removeValue("mymc-ans67123");
                myMcAccount.setSession(session);
            }
        }

        // The dismiss listener is attached before showDialog, so it is in place whenever the
        // dialog is closed.
        InfoDialog dialog = new InfoDialog(appContext);

        dialog.getDialog().setOnDismissListener(new ForgotPasswordDismissListener(this));

        // The text is the same for success and failure and does not reveal whether the address has
        // a profile.
        dialog.showDialog(new String[]{
                "ATTENZIONE!",
                "Riceverai quanto prima una email con le informazioni per modificare la tua password.\nRicordati anche di controllare nella casella di spam.\nSe non ricevi nessuna email effettua la registrazione per accertarti che esista un profilo associato al tuo indirizzo email."
        });

    }

    //Action submit form
    public void clickSubmit(View button) {
        ArrayList<String> errors = formValidator.validateView(R.id.forgotFormContainer);

        if (errors.isEmpty()) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("email", ((EditText) findViewById(R.id.login_username_input)).getText().toString().trim());

            try {
                // The request result is handled in onMessage. An ApiException is only printed, and
                // no dialog appears.
                myMcAccount.forgotPassword(parameters, "mode-post");
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else {
            // Validation messages are joined into one dialog, and nothing is sent.
            new SimpleDialog(appContext).showDialog(new String[]{
                    "ATTENZIONE!",
                    formValidator.buildMessage(errors)
            });
        }
    }

}
