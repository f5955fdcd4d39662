/*
 * Shows the end of registration: a stepper on its last step, a thank-you text that puts the
 * session email in place of "#MAIL_USER#", and a button that returns to MainActivity, which the
 * back key also triggers.
 */
package com.lorvinia.mcd.activities.mymc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.MainActivity;
import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.StepperView;

import app.api.session.ProfileFields;
import app.api.request.MyMcAccount;
import app.events.FontCache;

public class MyMcThankyou extends BaseActivity {

    private Integer stepMax = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STEP_MAX is read only on first creation; stepMax is not saved, so after recreation it
        // falls back to 3.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            stepMax = getIntent().getExtras().getInt("STEP_MAX", 3);
        }

        // INFLATE BASE CONTENT LAYOUT
        contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);
        View registerForm = getLayoutInflater().inflate(R.layout.mymc_profile_thankyou, null);
        contentContainer.addView(registerForm, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Set Activity Fonts
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);
        applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("arial"), TextView.class);
        ((TextView) findViewById(R.id.titleText)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));

        // Initialize stepper
        ((StepperView) findViewById(R.id.mymcStepper)).setSteps(stepMax, stepMax);

        // TAG: Register Sub-Navigation state
        session.trackScreen("MyMc - SuccessRegistration");

        bindBottomButtons();
        profileButton.setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ProfileFields profileData = MyMcAccount.getInstance().getSession();
        TextView thankyouText = (TextView) findViewById(R.id.thankText);
        // Replace the placeholder
        thankyouText.setText(thankyouText.getText().toString().replace("#MAIL_USER#", profileData.getEmail()));
        thankyouText.setTypeface(FontCache.getInstance().getTypeface("arial"));
    }

    public void clickThankyou(View v) {

        Intent mainAct = new Intent(appContext, MainActivity.class);
        // CLEAR_TOP clears the activities stacked above an existing MainActivity.
        mainAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        globalData.launchIntent(appContext, mainAct);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the thank-you button instead of returning to the form.
        clickThankyou(null);
    }
}
