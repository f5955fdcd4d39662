/*
 * Lets a disabled user ask for a reactivation mail. clickSubmit sends resendReactivation with no
 * parameters, and onMessage reads the reply from the response holder shared with the MyMcAccount
 * singleton. On success it hides btnForgot, shows the mail-sent container and posts a
 * ReactivateUserFinisher after 1500 ms. An error with the application prefix removes the value
 * stored under mymc-ans67123 and closes the screen; other errors show a dialog. Headers and the
 * listener are set in onResume, before any click can send.
 */
package com.lorvinia.mcd.activities.mymc;

import android.os.Bundle;
import android.os.Handler;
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
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;

public class MyMcReactivateUser extends BaseActivity implements StringListener {

    private MyMcAccount session = MyMcAccount.getInstance();
    private ResponseData response = session.getResponseHolder();

    @Override
    public void onMessage(String event, String jsonMessage) {
        if (!event.equals("MyMcResponse"))
            return;

        if (!response.getValue("status_code").equals(200)) {
            ApiError error = new ApiError(response.getValue("error").toString());
            // Any error with the application prefix takes this path, a wider match than the single
            // invalid-token check in MyMcLogin.
            if(error.hasPrefix("application")) {
                ProfileManager preferenceEditor = session.getSession();
                preferenceEditor.removeValue("mymc-ans67123");
                session.setSession(preferenceEditor);
                finish();
            } else {
                new SimpleDialog(appContext).showDialog(
                        new String[]{"ATTENZIONE!", error.toLocalizedString(appContext)});
            }
        } else {
            (findViewById(R.id.btnForgot)).setVisibility(View.GONE);
            ViewGroup vg = ((ViewGroup) findViewById(R.id.containerMailSent));
            vg.setVisibility(View.VISIBLE);
            // Only the text views inside the shown container get this face.
            applyTypefaceByClass(vg, FontCache.getInstance().getTypeface("flamacb"), TextView.class);
            vg.invalidate();
            // The finisher runs 1500 ms later, so the sent message stays visible for that time.
            new Handler().postDelayed(new ReactivateUserFinisher(MyMcReactivateUser.this), 1500);
        }
    }

    public void clickSubmit(View view) {
        try {
            // No parameters are passed; MyMcLogin stores the session before opening this screen.
            session.resendReactivation(null, "mode-post");
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        contentContainer.addView(getLayoutInflater().inflate(R.layout.mymc_profile_reactivate, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The yellow header is hidden only when the layout contains it.
        if(findViewById(R.id.headerYellowTitle)!=null) findViewById(R.id.headerYellowTitle).setVisibility(View.GONE);

        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("arial"), EditText.class);
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);
        ((TextView) findViewById(R.id.titleText)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));
        ((TextView) findViewById(R.id.subTitle)).setTypeface(FontCache.getInstance().getTypeface("flamacm"));
        super.session.trackScreen("MyMc - ReactivateAccount");
        bindBottomButtons();
        profileButton.setSelected(true);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Headers and the listener are set on each resume, so replies reach onMessage after the
        // user returns to this screen.
        session.addAppHeaders(BaseActivity.appContext);
        ListenerRegistry.register("MyMcResponse", this);
    }
}
