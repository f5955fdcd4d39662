/*
 * Choice dialog whose two handlers each build an intent from BaseActivity.appContext to MyMcLogin
 * or MyMcForgotPassword. Each handler starts the intent through the register screen's globalData
 * and then finishes the activity held in appContext. The MyMcRegister reference is used only to
 * reach globalData.
 */
package com.lorvinia.mcd.activities.mymc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.CustomChoiceDialog;

/**
 * Two-choice dialog on the register screen: the first action opens login, the second opens forgot
 * password.
 */
class EmailTakenDialog extends CustomChoiceDialog {

	final MyMcRegister register;
	
	EmailTakenDialog(MyMcRegister register, Context context) {
		super(context);
		this.register = register;
	}

	/**
	 * Accedi
	 * 
	 * @param view
	 */
	@Override
	public void onFirstActionClick(View view) {

		// The intent is built from the shared appContext, not from the dialog's context, so it
		// launches from whatever activity appContext holds at click time.
		Intent mymcStart = new Intent(BaseActivity.appContext,
				MyMcLogin.class);

		// Both actions finish the activity held in appContext, which must be an Activity or the
		// cast throws ClassCastException.
		register.globalData.launchIntent(
				BaseActivity.appContext, mymcStart);
		((Activity) BaseActivity.appContext).finish();
	}

	/**
	 * Forgot password
	 * 
	 * @param view
	 */
	@Override
	public void onSecondActionClick(View view) {
		// Same steps as the first action, with only the target class changed.
		Intent mymcStart = new Intent(BaseActivity.appContext,
				MyMcForgotPassword.class);

		register.globalData.launchIntent(
				BaseActivity.appContext, mymcStart);
		((Activity) BaseActivity.appContext).finish();
	}
	
}
