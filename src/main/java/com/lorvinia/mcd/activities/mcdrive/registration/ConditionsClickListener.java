/*
 * Records a screen view for the conditions document, then has AcceptLegalActivity copy
 * conditions.pdf from the app assets and open it.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import android.view.View;

class ConditionsClickListener implements View.OnClickListener {
    final AcceptLegalActivity activity;

    ConditionsClickListener(AcceptLegalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    	
    	this.activity.session.trackScreen("Fastlane Rewards - Apertura condizioni registrazione");
    	
        this.activity.openPdf("conditions.pdf");
    }
}
