/*
 * Welcome screen for the McDrive club and the hub of its login flows. onCreate registers the
 * device while no McDrive UUID is stored and builds two account requests. Each onResume tries a
 * login with the encrypted saved token; only when no token is read does it show the Facebook,
 * registration and login buttons. The Facebook path runs through onMessage: the login event leads
 * to a Graph "/me" request. That reply is checked against the server with checkExists and handed
 * to FacebookLoginCallback.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import app.api.request.AccountManager;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.network.HttpsPostTask;
import app.network.Request;
import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.components.McdButton;
import com.lorvinia.mcd.core.application.AppConstants;
import com.lorvinia.mcd.core.system.FileStorage;
import social.login.FacebookHelper;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

public class McDriveWelcomeActivity extends com.lorvinia.mcd.activities.base.BaseActivity implements StringListener {
    /**
     * Last token read from encrypted storage; null when none is saved.
     */
    private String savedToken;

    /**
     * Token login: success opens the main menu, and failure reports an expired session and shows
     * the welcome buttons. This request also carries the Facebook account check.
     */
    private AccountManager<McDriveWelcomeActivity> tokenLogin;
    /**
     * Credentials login: success opens the landing screen and failure reports wrong credentials.
     * FacebookLoginCallback uses it to log in with a server token.
     */
    AccountManager<McDriveWelcomeActivity> credentialsLogin;

    final void loginWithFacebook() {
        // Both events are registered before logIn starts, so the login result and the later Graph
        // reply both reach onMessage.
        ListenerRegistry.register(FacebookHelper.GRAPH_CALLBACK, this);
        ListenerRegistry.register(FacebookHelper.LOGIN_CALLBACK, this);
        FacebookHelper.getInstance().logIn(this,
                Arrays.asList(new String[] { "public_profile", "email" }));
    }

    private boolean tryTokenLogin() {
        try {
            // A read error is printed and counted as no token, so onResume falls back to the
            // welcome buttons.
            savedToken = FileStorage.readEncrypted(AppConstants
                    .AppConfig.TOKEN.getValue(), this);
            if (savedToken != null) {
                // Returning true means only that the request was sent. If the token is rejected,
                // the welcome layout appears later through SessionExpiredCallback.
                tokenLogin.logInWithToken(savedToken);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initLoginRequests() {
        tokenLogin = new AccountManager<>(this,
                new LoginSuccessCallback(this),
                new SessionExpiredCallback(this));
        credentialsLogin = new AccountManager<>(this,
                new LandingLoginCallback(this),
                new WrongCredentialsCallback(this));
    }

    private void bindButtons() {
        Button btnFacebook = (Button) findViewById(R.id.fb_connect);
        McdButton btnRegister = (McdButton) findViewById(R.id.email_reg);
        McdButton btnLogin = (McdButton) findViewById(R.id.login);

        btnFacebook.setTypeface(typefaceMuseo300);
        btnLogin.setTypeface(typefaceMuseoR500);
        btnRegister.setTypeface(typefaceMuseoR500);

        btnFacebook.setOnClickListener(new FacebookConnectClickListener(this));
        btnRegister.setOnClickListener(new RegistrationClickListener(this));
        btnLogin.setOnClickListener(new LoginClickListener(this));
    }

    /**
     * callback function for facebook.
     * @param event event
     * @param message message
     */
    @Override
    public void onMessage(final String event, final String message) {
        // A cancel gets its own alert; an error or a missing access token gets the failure alert;
        // otherwise the Graph request follows.
        if (event.equals(FacebookHelper.LOGIN_CALLBACK)) {
            if (message.startsWith("cancelled")) {
                globalData.showAlert(this, "Login",
                        "Login con Facebook annullato.");
            } else {
                if (message.startsWith("error")
                        || FacebookHelper.getInstance().getAccessToken() == null) {
                    globalData.showAlert(
                            this,
                            "Login",
                            "Login con facebook non riuscito");
                } else {
                    Bundle params = new Bundle();
                    // These are the fields that FacebookLoginCallback copies into the registration
                    // extras. Their reply comes back as GRAPH_CALLBACK.
                    params.putString("fields", "id,name,first_name,last_name,email");
                    FacebookHelper.getInstance().requestGraphPath("/me", params);
                }
            }
        }

        if (event.equals(FacebookHelper.GRAPH_CALLBACK)) {
            try {
                JSONObject jsonUser = new JSONObject(message);
                String fbEmail = jsonUser.getString("email");
                String fbId = jsonUser.getString("id");

                // The full Graph JSON is passed along, so FacebookLoginCallback can fill in
                // registration when the server returns no account token.
                tokenLogin.checkExists(
                        fbId, fbEmail, new FacebookLoginCallback(this, message));
            } catch (JSONException ex) {
                globalData.showAlert(this,
                        "Login",
                        "Login con Facebook non riuscito.");
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration repeats on each creation until DeviceRegistrationCallback saves a UUID.
        if (globalData.getMcdriveUuid() == null) {
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("url", AppConstants.AppConfig.REGISTER_DEVICE_URL.getValue());
            postParams.put("ident", globalData.getOrCreateDeviceId());
            postParams.put("xid", globalData.getXtifyId());
            postParams.put("push", "");
            postParams.put("type", "android");
            HttpsPostTask post = new HttpsPostTask(this,
                    new Request<>(new DeviceRegistrationCallback(this), postParams));
            post.execute();
        }
        session.trackScreen("Club McDrive - Menu Principale NON Loggato");
        initLoginRequests();

        // The null check covers content that has no Facebook button yet, because the welcome
        // layout is set only by showWelcome.
        if (findViewById(R.id.fb_connect) != null) {
            Button fb = (Button) findViewById(R.id.fb_connect);
            fb.setTypeface(typefaceMuseo300);
        }
        bindBottomButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen retries the saved token before any
        // buttons are shown.
        if (!tryTokenLogin()) {
            showWelcome();
        }
    }

    /** Shows the Facebook, registration and login buttons; also after a failed token login. */
    void showWelcome() {
        setMainContent(R.layout.activity_welcome);
        bindButtons();
    }
}
