/*
 * Given by ForgotPasswordResponseCallback to showAlertDialog; when invoked it ignores its argument
 * and finishes the ForgotPswActivity reached through that callback's activity field.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;

class ForgotPasswordDoneCallback implements Callback<Void> {
    final ForgotPasswordResponseCallback responseCallback;

    ForgotPasswordDoneCallback(ForgotPasswordResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public<T extends Void> void onResult(T dialog) {
        this.responseCallback.activity.finish();
    }
}
