/*
 * Callback that closes the splash screen activity when its result arrives; the result value itself
 * is ignored.
 */
package com.lorvinia.mcd.activities;

import app.network.Callback;

class SplashFinishCallback implements Callback<Void> {

    final SplashScreenActivity activity;

    SplashFinishCallback(SplashScreenActivity activity){
        this.activity = activity;
    }

    @Override
    public <T extends Void> void onResult(T object) {
        this.activity.finish();
    }
}
