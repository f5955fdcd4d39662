package com.lorvinia.mcd.activities.mcdrive;

import android.view.View;

/**
 * Submit action on the forgot-password screen.
 */
class ForgotPasswordClickListener implements View.OnClickListener {
    final ForgotPswActivity activity;

    ForgotPasswordClickListener(ForgotPswActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The rule string "required|email" goes to validator as it is. Any failure shows an error
        // instead of sending.
        if (!this.activity.validator.isValid(this.activity.emailInput.getText().toString(), "required|email")) {
            this.activity.globalData.showAlert(this.activity, "Errore", "L'indirizzo e-mail inserito non è valido.");
        } else {
            this.activity.requestPasswordReset(this.activity.emailInput.getText().toString());
        }
    }
}
