/*
 * Keeps the splash activity, a message and a callback from construction. When run, it passes all
 * three to the activity's globalData.showAlertDialog, and the callback goes along with the dialog.
 */
package com.lorvinia.mcd.activities;

import app.network.Callback;

/**
 * Runnable so the alert can be posted to the UI thread; shows a fixed title with the given
 * message.
 */
class SplashAlertTask implements Runnable {

    final SplashScreenActivity activity;
    final String message;
    final Callback callback;

    SplashAlertTask(SplashScreenActivity activity, String message, Callback callback){
        this.activity = activity;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.activity.globalData.showAlertDialog(this.activity, "Burger Corner", this.message, this.callback);
    }
}
