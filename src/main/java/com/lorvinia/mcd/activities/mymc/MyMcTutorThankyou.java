/*
 * Final confirmation step of the tutor flow. It fills the user's full name and the tutor email
 * into the tutorText template and shows the stepper as complete. The button and the back key both
 * return to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finish this screen.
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

import app.api.request.MyMcAccount;
import app.api.session.ProfileManager;
import app.events.FontCache;

public class MyMcTutorThankyou extends BaseActivity {

	/**
	 * Defaults to 3; on first creation STEP_MAX replaces it, and MyMcTutorResendMail passes 2.
	 */
	private Integer stepMax;

	public MyMcTutorThankyou() {

		stepMax = 3;

	}

	public void clickThankyou(View currentLayout) {

		Intent nextActivity = new Intent(appContext, MainActivity.class);
		// If MainActivity is already in the task, the activities above it are removed instead of
		// stacking a new copy.
		nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		globalData.launchIntent(appContext, nextActivity);
		finish();
	}

	// back acts like the thank-you button
	@Override
	public void onBackPressed() {
		// Passes null because clickThankyou never reads its view.
		clickThankyou(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			if (getIntent().getExtras() != null) {
				stepMax = getIntent().getExtras().getInt("STEP_MAX", 3);
			}
		}

		contentContainer = (RelativeLayout) findViewById(R.id.rowMainContent);

		contentContainer.addView(getLayoutInflater().inflate(R.layout.mymc_profile_tutor_thankyou, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// font
		applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("flamacb"), Button.class);
		applyTypefaceByClass(contentContainer, FontCache.getInstance().getTypeface("arial"), TextView.class);

		((TextView) findViewById(R.id.titleText)).setTypeface(FontCache.getInstance().getTypeface("flamacsb"));

		((StepperView) findViewById(R.id.mymcStepper)).setSteps(stepMax, stepMax);

		session.trackScreen("MyMc - SuccessTutor");
		bindBottomButtons();
		profileButton.setSelected(true);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The template is filled on each resume from the current session.
		ProfileManager clientProfile = MyMcAccount.getInstance().getSession();

		TextView tutorText = (TextView) findViewById(R.id.tutorText);

		// Replacement reads the text already shown, so after the first resume no placeholders
		// remain and later resumes keep the first values. The first and last names are joined with
		// a single space.
		String eText = tutorText.getText().toString().replace("#USER_NAME#", clientProfile.getFirstName() + " " + clientProfile.getLastName());
		eText = eText.replace("#MAIL_TUTOR#", clientProfile.getTutorEmail());

		tutorText.setText(eText);
		tutorText.setTypeface(FontCache.getInstance().getTypeface("arial"));
	}
}
