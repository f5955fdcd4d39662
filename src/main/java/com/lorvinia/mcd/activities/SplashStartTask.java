package com.lorvinia.mcd.activities;

import app.network.Callback;

/**
 * Runnable so the alert can be posted to the UI thread; shows a fixed title with the given
 * message.
 */
class SplashStartTask implements Runnable {

    final SplashScreenActivity activity;
    final String title;
    final Callback callback;

    SplashStartTask(SplashScreenActivity activity, String title, Callback callback){
        this.activity = activity;
        this.title = title;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.activity.globalData.showAlertDialog(this.activity, "Burger Corner", this.title, this.callback);
    }
}
