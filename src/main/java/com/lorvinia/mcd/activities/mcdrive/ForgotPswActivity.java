/*
 * Shows the forgot-password screen and sends a password-reset POST with the entered email to the
 * configured FORGOT_URL. onCreate binds the email field and hands the submit button to
 * ForgotPasswordClickListener. That listener receives this activity, so it can reach emailInput,
 * validator and requestPasswordReset. ForgotPasswordResponseCallback handles the reply.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import app.network.HttpsPostTask;
import app.network.Request;
import app.network2.FormValidator;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.core.application.AppConstants;

import java.util.HashMap;

public class ForgotPswActivity extends BaseActivity {
    EditText emailInput;
    FormValidator validator;

    void requestPasswordReset(final String email) {
        HashMap<String, String> postParams = new HashMap<>();
        // The target URL travels inside the parameter map under "url", next to the form field, in
        // the same way as the device-registration request.
        postParams.put("url", AppConstants.AppConfig.FORGOT_URL.getValue());
        postParams.put("email", email);
        HttpsPostTask post = new HttpsPostTask(this, new Request<>(new ForgotPasswordResponseCallback(this), postParams));
        post.execute();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.activity_forgot_psw);
        validator = new FormValidator(appContext);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        emailInput = (EditText) findViewById(R.id.email);

        btnSubmit.setOnClickListener(new ForgotPasswordClickListener(this));

        bindBottomButtons();

        session.trackScreen("Club McDrive - Forgot Password");
    }
}
