/*
 * Click listener for the welcome screen's Facebook button. Each click delegates to the activity's
 * loginWithFacebook, which registers the activity for Facebook events and then starts the login.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.view.View;

class FacebookConnectClickListener implements View.OnClickListener {
    final McDriveWelcomeActivity activity;

    /**
     * constructor.
     * @param mcDriveWelcomeActivity McDriveWelcomeActivity
     */
    FacebookConnectClickListener(final McDriveWelcomeActivity mcDriveWelcomeActivity) {
        activity = mcDriveWelcomeActivity;
    }

    @Override
    public void onClick(final View v) {
        activity.loginWithFacebook();
    }
}
