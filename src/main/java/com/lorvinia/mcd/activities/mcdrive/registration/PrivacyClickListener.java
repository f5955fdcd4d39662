/*
 * Records a screen view for the privacy notice, then has AcceptLegalActivity copy privacy.pdf from
 * the app assets and open it.
 */
package com.lorvinia.mcd.activities.mcdrive.registration;

import android.view.View;

class PrivacyClickListener implements View.OnClickListener {
    final AcceptLegalActivity activity;

    PrivacyClickListener(AcceptLegalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    	
    	this.activity.session.trackScreen("Fastlane Rewards - Apertura condizioni: privacy");
    	
        this.activity.openPdf("privacy.pdf");
    }
}
