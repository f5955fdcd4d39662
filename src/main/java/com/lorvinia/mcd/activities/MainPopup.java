/*
 * Survey prompt dialog whose action button opens SurveyActivity through the main activity's
 * GlobalData launcher, building the intent on BaseActivity.appContext (the most recently created
 * or resumed activity), then dismisses itself.
 */
package com.lorvinia.mcd.activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.survey.SurveyActivity;
import com.lorvinia.mcd.components.SurveyDialog;

class MainPopup extends SurveyDialog {

    final MainActivity mainActivity;

    MainPopup(MainActivity activity, Context context){
        super(context);
        this.mainActivity = activity;
    }

    @Override
    public void onActionClick(View v) {
        Intent survey = new Intent(BaseActivity.appContext, SurveyActivity.class);

        mainActivity.globalData.launchIntent(BaseActivity.appContext, survey);

        getDialog().dismiss();
    }
}
