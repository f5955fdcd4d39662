/*
 * Login screen with username and password fields. onCreate builds the credentials request first,
 * then binds the views, then tries an automatic login with the encrypted token saved in file
 * storage. Credentials results go to LoginToLandingCallback or LoginErrorCallback. Token results
 * go to LoginMenuCallback or LoginFailureCallback.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.api.request.AccountManager;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.core.system.FileStorage;

public class LoginActivity extends com.lorvinia.mcd.activities.base.BaseActivity {
    /**
     * Credentials request, built in onCreate before the views and their submit listener are bound.
     */
    AccountManager<LoginActivity> loginRequest;
    EditText usernameInput;
    EditText passwordInput;
    String token;


    /**
     * A read error is swallowed and leaves token null, so no token request is sent; the screen is
     * tracked in either case.
     */
    private void loginWithSavedToken() {
        try {
            token = FileStorage
                    .readEncrypted(AppConstants.AppConfig.TOKEN.getValue(), this);
        } catch (Exception ex) {
        }
        if (token != null) {
            AccountManager<LoginActivity> tokenReq = new AccountManager<>(this,
                    new LoginMenuCallback(this),
                    new LoginFailureCallback(this));

            tokenReq.logInWithToken(token);
        }

        session.trackScreen("Club McDrive - Login");
    }

    private void initLoginRequest() {
        loginRequest = new AccountManager<>(this, new LoginToLandingCallback(this), new LoginErrorCallback(this));
    }

    private void bindViews() {
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        passwordInput = (EditText) findViewById(R.id.login_password_input);
        usernameInput = (EditText) findViewById(R.id.login_username_input);

        // The activity is passed twice, once as context and once as the owner of loginRequest and
        // the two input fields.
        btnLogin.setOnClickListener(new LoginSubmitClickListener(this, this));
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.login_view);
        hideFooter();

        TextView pswf = (TextView) findViewById(R.id.pswforgot);
        pswf.setOnClickListener(new LoginForgotPasswordClickListener(this));

        initLoginRequest();
        bindViews();
        loginWithSavedToken();
        bindBottomButtons();
    }
}
