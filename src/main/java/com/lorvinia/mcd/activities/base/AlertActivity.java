/*
 * Activity base that keeps the MenuData singleton and shows simple alerts with an OK button.
 */
package com.lorvinia.mcd.activities.base;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.menu.MenuData;

public class AlertActivity extends BaseActivity implements DialogInterface.OnCancelListener {
	protected MenuData localStore;

	public AlertActivity() {
		this.localStore = MenuData.getInstance();
	}

	/**
	 * Cancelling the alert with back or an outside touch finishes the whole activity through
	 * onCancel, while pressing OK only closes the dialog.
	 */
	protected void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

		builder.setTitle(title)
				.setMessage(message)
				.setOnCancelListener(this)
				.setPositiveButton("OK", null)
				.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
}
