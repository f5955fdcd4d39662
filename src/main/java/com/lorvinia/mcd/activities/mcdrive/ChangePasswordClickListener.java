/*
 * Checks the three password fields of ProfileActivity when clicked, then either calls
 * AccountManager.updatePassword with the old and new password, handing the reply to
 * PasswordChangeResponseCallback, or shows an alert with one error message.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.view.View;
import android.widget.TextView;

import app.api.request.AccountManager;

class ChangePasswordClickListener implements View.OnClickListener {
    final ProfileActivity activity;
    final TextView oldPasswordView;
    final TextView newPasswordView;
    final TextView confirmPasswordView;
    final AccountManager accountManager;

    ChangePasswordClickListener(ProfileActivity activity, TextView oldPassword, TextView password, TextView passwordConfirm, AccountManager request) {
        this.activity = activity;
        this.oldPasswordView = oldPassword;
        this.newPasswordView = password;
        this.confirmPasswordView = passwordConfirm;
        this.accountManager = request;
    }

    @Override
    public void onClick(View view) {
        // Checks run in order and each failing one overwrites error, so only the last failure is
        // shown: with the old field empty and a mismatched confirmation, the mismatch message
        // wins; with new and confirmation both empty, the two match and the new-password message
        // stays.
        String error = "";
        if (this.oldPasswordView.getText().toString().isEmpty()) {
            error = "Inserisci la vecchia password.";
        }
        if (this.newPasswordView.getText().toString().isEmpty()) {
            error = "Inserisci la nuova password.";
        }
        if (!this.newPasswordView.getText().toString().equals(this.confirmPasswordView.getText().toString())) {
            error = "La nuova password non coincide.";
        }
        if (error.isEmpty()) {
            this.accountManager.updatePassword(this.oldPasswordView.getText().toString(), this.newPasswordView.getText().toString(), new PasswordChangeResponseCallback(this));
            return;
        }
        this.activity.globalData.showAlert(this.activity, "Cambia password", error);
    }
}
