/*
 * Validates the registration form when its submit button is clicked and, if email, username and
 * password pass, opens AcceptLegalActivity with all five field values as extras. It reads the
 * input views, the validator and globalData directly from the RegistrationActivity it was built
 * with. The second Activity is used only as the owner of the alert dialogs.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

class RegistrationSubmitListener implements View.OnClickListener {

    final RegistrationActivity registrationActivity;
    final Activity activity;

    /**
     * registrationActivity supplies the inputs and helpers, and activity hosts the alerts. Both
     * are fixed for the listener's lifetime.
     */
    RegistrationSubmitListener(RegistrationActivity registrationActivity, Activity activity) {
        this.registrationActivity = registrationActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        try {
            String email = registrationActivity.emailInput.getText().toString();
            String username = registrationActivity.usernameInput.getText().toString();
            String password = registrationActivity.passwordInput.getText().toString();
            String lastname = registrationActivity.lastnameInput.getText().toString();
            String name = registrationActivity.nameInput.getText().toString();

            // Checks run in the order email, username, password. The first failure shows one alert
            // and returns, so each tap produces at most one message. The empty test comes first so
            // that a blank field gets the 'must enter' text rather than the format or length text.
            if (email.isEmpty()) {
                registrationActivity.globalData.showAlert(activity,"Registrazione", "Devi inserire un indirizzo email.");
                return;
            } else if (!registrationActivity.validator.isValid(email, "required|email")) {
                registrationActivity.globalData.showAlert(activity,"Registrazione", "L'email inserita non è valida.");
                return;
            }

            if (username.isEmpty()) {
                registrationActivity.globalData.showAlert(activity,"Registrazione", "Devi inserire uno username di almeno 6 caratteri.");
                return;
            } else if (username.length() < 6) {
                registrationActivity.globalData.showAlert(activity,"Registrazione", "Username deve essere di almeno 6 caratteri.");
                return;
            }

            if (password.isEmpty()) {
                registrationActivity.globalData.showAlert(activity,"Registrazione", "Devi inserire una password di almeno 6 caratteri.");
                return;
            } else if (password.length() < 6) {
                registrationActivity.globalData.showAlert(activity,"Registrazione", "La password deve essere di almeno 6 caratteri.");
                return;
            }


            // Last name and name are never checked and may be empty strings. The map keys are the
            // names the next activity receives, and the last name travels under 'surname'.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("email", email);
            data.put("username", username);
            data.put("password", password);
            data.put("surname", lastname);
            data.put("name", name);

            registrationActivity.globalData.launchActivityWithExtras(registrationActivity ,AcceptLegalActivity.class, data);

        } catch (Exception e) {
        }
    }
}
