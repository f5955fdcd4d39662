/*
 * Sends the Facebook registration form each time the register button is tapped, with no validation
 * step.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
    final FBRegistrationActivity activity;

    RegisterClickListener(FBRegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.submitFacebookRegistration();
    }
}
