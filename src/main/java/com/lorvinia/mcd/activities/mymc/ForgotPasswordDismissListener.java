/*
 * Closes the forgot-password screen by calling finish on it whenever a dialog this listener is
 * attached to is dismissed.
 */
package com.lorvinia.mcd.activities.mymc;

import android.content.DialogInterface;

class ForgotPasswordDismissListener implements DialogInterface.OnDismissListener {
	
	final MyMcForgotPassword forgotPassword;
	
	ForgotPasswordDismissListener(MyMcForgotPassword forgotPassword) {
		this.forgotPassword = forgotPassword;
	}
	
	
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		
		forgotPassword.finish();
	}

}
