/*
 * Survey dialog for the profile screen. Its action starts SurveyActivity from
 * BaseActivity.appContext through the profile's globalData, then dismisses the dialog returned by
 * getDialog.
 */
package com.lorvinia.mcd.activities.mymc;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.survey.SurveyActivity;
import com.lorvinia.mcd.components.SurveyDialog;

/**
 * Survey dialog shown from the profile; its action opens the survey and closes the dialog while
 * the profile screen stays open.
 */
class UserProfileSurveyDialog extends SurveyDialog {

	final MyMcUserProfile profile;
	
	UserProfileSurveyDialog(MyMcUserProfile profile, Context context) {
		super(context);
		this.profile = profile;
	}

	@Override
	public void onActionClick(View button) {
		Intent surveyScreen = new Intent(BaseActivity.appContext, SurveyActivity.class);
		profile.globalData.launchIntent(BaseActivity.appContext, surveyScreen);
		
		// Dismissal comes after the launch, and unlike the register dialog this finishes no
		// activity.
		getDialog().dismiss();
	}

}
