/*
 * On each click, reads the username and password fields from LoginActivity and takes one of three
 * paths: a token login, a required-fields alert, or a credential login. Both logins go through the
 * activity's loginRequest.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.app.Activity;
import android.view.View;

/**
 * Login button handler; the dialog is shown on the separately passed activity.
 */
class LoginSubmitClickListener implements View.OnClickListener {
    final Activity activity;
    final LoginActivity loginActivity;

    LoginSubmitClickListener(LoginActivity loginActivity, Activity activity) {
        this.loginActivity = loginActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The text is read as typed, with no trimming, so a field holding only spaces counts as
        // non-empty.
        String username = this.loginActivity.usernameInput.getText().toString();
        String password = this.loginActivity.passwordInput.getText().toString();
        // A stored token is sent only while both fields are empty; typed credentials go first.
        if (this.loginActivity.token != null && username.isEmpty() && password.isEmpty()) {
            this.loginActivity.loginRequest.logInWithToken(this.loginActivity.token);
        } else if (username.isEmpty() || password.isEmpty()) {
            this.loginActivity.globalData.showAlert(this.activity, "Login", "Entrambi i campi sono obbligatori");
        } else {
            this.loginActivity.loginRequest.logIn(username, password);
        }
    }
}
