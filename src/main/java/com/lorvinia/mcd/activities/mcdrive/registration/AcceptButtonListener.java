/*
 * Gates the registration submit on the legal checkboxes. A missing terms or privacy acceptance
 * shows an alert and sends nothing; otherwise AcceptLegalActivity records the end of registration
 * and posts the form.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import android.view.View;
import android.widget.CheckBox;

class AcceptButtonListener implements View.OnClickListener {
    final AcceptLegalActivity activity;

    final CheckBox termsCheck;

    final CheckBox privacyCheck;

    final CheckBox marketingCheck;

    AcceptButtonListener(AcceptLegalActivity activity, CheckBox termsCheck, CheckBox privacyCheck, CheckBox marketingCheck) {
        this.activity = activity;
        this.termsCheck = termsCheck;
        this.privacyCheck = privacyCheck;
        this.marketingCheck = marketingCheck;
    }

    @Override
    public void onClick(View view) {
        // Terms are checked before privacy. Tracking fires once both are accepted and the
        // registration is submitted.
        if (!this.termsCheck.isChecked()) {
            this.activity.globalData.showAlert(this.activity, "Registrazione", "Devi accettare i Termini e le condizioni d'uso.");
        } else {
            if (this.privacyCheck.isChecked()) {
                this.activity.trackRegistrationEnd();
                // Marketing consent is optional and becomes privacy3 in the posted form: checked
                // sends "1", unchecked "0".
                this.activity.submitRegistration(this.marketingCheck.isChecked() ? "1" : "0");
            } else {
                this.activity.globalData.showAlert(this.activity, "Registrazione", "Devi accettare l'Informativa Privacy.");
            }
        }
    }
}
