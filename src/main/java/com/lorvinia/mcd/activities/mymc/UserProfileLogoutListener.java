/*
 * Logs the user out when the dialog button is clicked. It stores the result of resetSession back
 * into the session, launches MyMcHome, and finishes the Activity held in BaseActivity.appContext.
 * Last, it dismisses the dialog.
 */
package com.lorvinia.mcd.activities.mymc;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.components.SimpleDialog;

class UserProfileLogoutListener implements View.OnClickListener {

	final MyMcUserProfile profile;
	final SimpleDialog dialog;
	
	UserProfileLogoutListener(MyMcUserProfile profile, SimpleDialog dialog) {
		this.profile = profile;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		
		// Reset session
		profile.session.setSession(profile.session.resetSession());

		// Go back home
		Intent mainScreen = new Intent(BaseActivity.appContext, MyMcHome.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, screens above an existing MyMcHome in the task are closed
		// instead of being stacked under it.
		mainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		profile.globalData.launchIntent(BaseActivity.appContext, mainScreen);
		((Activity) BaseActivity.appContext).finish();
		
		dialog.getDialog().dismiss();
	}

}
