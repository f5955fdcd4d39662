/*
 * Opens ForgotPswActivity over LoginActivity without finishing it, so leaving the reset screen
 * returns to the login form.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.view.View;

class LoginForgotPasswordClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginForgotPasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.globalData.launchActivity(this.activity, ForgotPswActivity.class);
    }
}
