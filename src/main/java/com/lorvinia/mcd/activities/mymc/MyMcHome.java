/*
 * Entry screen of the MyMc area. If the device is online and a session token exists, it forwards
 * to MyMcUserProfile and closes; otherwise it shows the welcome view with login and register
 * buttons. onResume repeats the token check, closing the screen when one is found, and reads an
 * optional referral extra that is passed on to MyMcLogin. Responses arrive as "MyMcResponse"
 * events and are read from the shared ResponseData holder. A failure opens the login screen, and a
 * success stores any privacies list on the account object.
 */
package com.lorvinia.mcd.activities.mymc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.SimpleDialog;

import org.json.JSONArray;
import app.api.ApiError;
import app.api.ResponseData;
import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.network2.NetworkStatus;

import java.util.HashMap;

public class MyMcHome extends BaseActivity implements StringListener {

    private MyMcAccount myMcAccount = MyMcAccount.getInstance();
    private ResponseData response = myMcAccount.getResponseHolder();
    /**
     * Set from the MYMC_REFERRAL extra in onResume. It stays null without extras and is forwarded
     * only when set.
     */
    private String referral;
    private HashMap<String, Animation> animationCache = new HashMap<String, Animation>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myMcAccount.addAppHeaders(appContext);
        ProfileManager sessionProfile = myMcAccount.getSession();
        // A null or empty token counts as signed out in the check below.
        String token = sessionProfile.getTokenFor("mymc-ans67123");

        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.addView(getLayoutInflater().inflate(R.layout.mymc_welcome, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Offline users always get the welcome view, even with a token, because the profile screen
        // is opened only when connected.
        if (!NetworkStatus.isConnected() || token == null || token.isEmpty()) {

            applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);
            applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), TextView.class);
            applyTypefaceByTag(contentContainer, FontCache.getInstance().getTypeface("flamacm"), TextView.class, "bold");

        } else {
            Intent intent = new Intent(appContext, MyMcUserProfile.class);
            // With CLEAR_TOP, if a MyMcUserProfile instance is already in the task, the activities
            // above it are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            globalData.launchIntent(appContext, intent);
            // finish() keeps the welcome screen from staying behind the profile. Execution still
            // continues, so tracking and button binding below run even when forwarding.
            finish();
        }

        session.trackScreen("MyMc - Welcome");
        bindBottomButtons();
        profileButton.setSelected(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent().getExtras() != null)
            referral = getIntent().getExtras().getString("MYMC_REFERRAL");

        if (NetworkStatus.isConnected()) {
            ProfileManager sessionProfile = myMcAccount.getSession();
            // Only null is tested here, so a token that is an empty string also leads to finish().
            if (sessionProfile.getTokenFor("mymc-ans67123") != null) {
                finish();
            }
        }
        ListenerRegistry.register("MyMcResponse", this);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onMessage(String event, String key) {
        if (!event.equals("MyMcResponse"))
            return;

        // The raw response is logged whenever one is present, before the status is checked.
        if (response.getResponse() != null)
            Log.d("-MCD-", response.getResponse().toString());

        // Any non-200 result opens MyMcLogin, carrying the referral if set. Only the
        // application_invalid_token_error also clears the stored session entry first.
        if (!response.getValue("status_code").equals(200)) {
            ApiError errors = new ApiError(response.getValue("error").toString());
            if (errors.contains("application", "application_invalid_token_error")) {
                ProfileManager session = myMcAccount.getSession();
                session.removeValue("mymc-ans67123");
                myMcAccount.setSession(session);
            }

            Intent mymcLogin = new Intent(appContext, MyMcLogin.class);
            if (referral != null)
                mymcLogin.putExtra("MYMC_REFERRAL", referral);
            globalData.launchIntent(appContext, mymcLogin);
        } else {
            // data:privacies is read as a JSONArray and stored only when the value is present.
            if (response.getValue("data:privacies") != null) {
                myMcAccount.setPrivacies((JSONArray) response.getValue("data:privacies"));
            }
        }

    }

    /**
     * Login and register both check connectivity first and show the offline dialog instead of
     * navigating.
     */
    public void clickLogin(View button) {
        if (NetworkStatus.isConnected()) {
            Intent mymcLogin = new Intent(appContext, MyMcLogin.class);
            if (referral != null)
                mymcLogin.putExtra("MYMC_REFERRAL", referral);
            globalData.launchIntent(appContext, mymcLogin);
        } else {
            new SimpleDialog(appContext).showDialog(new String[]{
                    "ATTENZIONE!",
                    "Non sei connesso ad Internet!\nVerifica la connettività e riprova."
            });
        }
    }

    /**
     * Unlike login, registration is launched without the referral extra.
     */
    public void clickRegister(View button) {
        if (NetworkStatus.isConnected()) {
            globalData.launchActivity(appContext, MyMcRegister.class);
        } else {
            new SimpleDialog(appContext).showDialog(new String[]{
                    "ATTENZIONE!",
                    "Non sei connesso ad Internet!\nVerifica la connettività e riprova."
            });
        }
    }

}
