/*
 * Click listener for the welcome screen's e-mail registration button. It opens
 * RegistrationActivity via globalData using BaseActivity's shared appContext, not the welcome
 * activity it holds. Facebook sign-ups reach FBRegistrationActivity through FacebookLoginCallback
 * instead.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.view.View;

import com.lorvinia.mcd.activities.base.BaseActivity;
import com.lorvinia.mcd.activities.mcdrive.registration.RegistrationActivity;

class RegistrationClickListener implements View.OnClickListener {
    final McDriveWelcomeActivity activity;

    /**
     * constructor.
     *
     * @param mcDriveWelcomeActivity McDriveWelcomeActivity
     */
    RegistrationClickListener(final McDriveWelcomeActivity mcDriveWelcomeActivity) {
        activity = mcDriveWelcomeActivity;
    }

    @Override
    public void onClick(final View v) {
        activity.globalData.launchActivity(BaseActivity.appContext, RegistrationActivity.class);
    }
}
