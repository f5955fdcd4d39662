package com.lorvinia.mcd.activities.mymc;

import android.view.View;

import com.lorvinia.mcd.components.SimpleDialog;

/**
 * Dialog button listener: runs disableAccount on the disable screen, then closes the dialog.
 */
class DisableUserClickListener implements View.OnClickListener {

	final MyMcDisableUser user;
	final SimpleDialog dialog;

	DisableUserClickListener(MyMcDisableUser user, SimpleDialog dialog) {
		this.user = user;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		
		user.disableAccount();
		dialog.getDialog().dismiss();
	}
	
	
}
