/*
 * Finishes a Facebook sign-up by reusing the legal screen with the terms and privacy boxes hidden.
 * The register button, through RegisterClickListener, posts the Facebook profile from the intent
 * extras together with the marketing choice. The reply goes to FbRegisterCallback. The activity
 * also registers itself for FACEBOOK_KEY messages, which post the same form.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import app.events.ListenerRegistry;
import app.events.StringListener;
import app.network.HttpsPostTask;
import app.network.Request;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import org.json.JSONObject;

import java.util.HashMap;

public class FBRegistrationActivity extends BaseActivity implements StringListener {

    /**
     * The intent extras; submitFacebookRegistration reads id, email, username, first_name and
     * last_name from them.
     */
    private Bundle userInfo;

    /**
     * The key of the message that submits the registration. The Facebook helper has no such
     * event and nothing dispatches it, so only the register button submits.
     */
    static final String FACEBOOK_KEY = "facebook_key";

    final void submitFacebookRegistration() {
        CheckBox marketingCheck = (CheckBox) findViewById(R.id.useTerm2);
        HashMap<String, String> params = new HashMap<String, String>();
        // privacy1 and privacy2 are sent as accepted without a checkbox, since onCreate hides
        // both; only privacy3 comes from the visible marketing box.
        params.put("privacy1", "1");
        params.put("privacy2", "1");
        params.put("privacy3", marketingCheck.isChecked() ? "1" : "0");
        params.put("url", AppConfig.FBLOGIN_URL.getValue());
        params.put("fbuid", userInfo.getString("id"));
        params.put("email", userInfo.getString("email"));
        params.put("username", userInfo.getString("username"));
        params.put("name", userInfo.getString("first_name"));
        params.put("surname", userInfo.getString("last_name"));
        // K carries the device uuid, as in the email registration.
        params.put("K", globalData.getMcdriveUuid());
        HttpsPostTask httpPost = new HttpsPostTask(this, new Request<JSONObject>(new FbRegisterCallback(this), params));
        httpPost.execute();
    }

    @Override
    public void onMessage(String key, String message){
        // Messages under any other key are ignored.
        if(key.equals(FACEBOOK_KEY))
        {
            submitFacebookRegistration();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContent(R.layout.legal_view);
        Bundle extras = getIntent().getExtras();
        userInfo = extras;
        // Nasconde i CheckBox dei termini e dell'informativa
        findViewById(R.id.useTerm).setVisibility(View.GONE);
        findViewById(R.id.useTerm1).setVisibility(View.GONE);

        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        ListenerRegistry.register(FACEBOOK_KEY, this);
        btnRegister.setOnClickListener(new RegisterClickListener(this));
        bindBottomButtons();
    }
}
