package com.lorvinia.mcd.activities.mcdrive;

import android.app.Activity;
import android.view.View;

/**
 * Login button handler; the dialog is shown on the separately passed activity.
 */
class LoginClickListener2 implements View.OnClickListener {
    final Activity activity;
    final LoginActivity loginActivity;

    LoginClickListener2(LoginActivity loginActivity, Activity activity) {
        this.loginActivity = loginActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String username = this.loginActivity.usernameInput.getText().toString();
        String password = this.loginActivity.passwordInput.getText().toString();
        // A stored token takes priority and skips the field checks.
        if (this.loginActivity.token != null) {
            this.loginActivity.loginRequest.loginWithToken(this.loginActivity.token);
        } else if (username.isEmpty() || password.isEmpty()) {
            this.loginActivity.globalData.showDialog(this.activity, "Login", "Entrambi i campi sono obbligatori");
        } else {
            this.loginActivity.loginRequest.login(username, password);
        }
    }
}
