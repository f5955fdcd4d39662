/*
 * Sends the user back home by calling goBackHome with a null view whenever an attached dialog is
 * dismissed.
 */
package com.lorvinia.mcd.activities.mymc;

import android.content.DialogInterface;

class UserProfileDismissListener implements DialogInterface.OnDismissListener {

	final MyMcUserProfile profile;
	
	UserProfileDismissListener(MyMcUserProfile profile) {
		this.profile = profile;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		profile.goBackHome(null);
	}
}
