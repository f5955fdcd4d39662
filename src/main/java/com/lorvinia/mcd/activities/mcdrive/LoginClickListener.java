/*
 * Click listener for the welcome screen's login button. It opens LoginActivity via globalData,
 * passing BaseActivity's shared appContext rather than the welcome activity it holds.
 */
package com.lorvinia.mcd.activities.mcdrive;

import android.view.View;

import com.lorvinia.mcd.activities.base.BaseActivity;

class LoginClickListener implements View.OnClickListener {
    final McDriveWelcomeActivity activity;

    /**
     * constructor.
     * @param mcDriveWelcomeActivity McDriveWelcomeActivity
     */
    LoginClickListener(final McDriveWelcomeActivity mcDriveWelcomeActivity) {
        activity = mcDriveWelcomeActivity;
    }

    @Override
    public void onClick(final View v) {
        activity.globalData.launchActivity(BaseActivity.appContext, LoginActivity.class);
    }
}
