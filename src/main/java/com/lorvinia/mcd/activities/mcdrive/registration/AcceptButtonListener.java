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
        // Terms are checked before privacy. Tracking fires as soon as terms are accepted, even
        // when the privacy check then fails and nothing is submitted.
        if (!this.termsCheck.isChecked()) {
            this.activity.globalData.showAlert(this.activity, "Registrazione", "Devi accettare i Termini e le condizioni d'uso.");
        } else {
            this.activity.trackRegistrationEnd();
            if (this.privacyCheck.isChecked()) {
                // Marketing consent is optional and is sent as "1" or "0".
                this.activity.submitRegistration(this.marketingCheck.isChecked() ? "1" : "0");
            } else {
                this.activity.globalData.showAlert(this.activity, "Registrazione", "Devi accettare l'Informativa Privacy.");
            }
        }
    }
}
