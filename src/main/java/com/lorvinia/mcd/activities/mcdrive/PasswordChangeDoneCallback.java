/*
 * Handed to showAlertDialog by PasswordChangeResponseCallback; when called it finishes the
 * ProfileActivity reached through that callback's click listener.
 */
package com.lorvinia.mcd.activities.mcdrive;

import app.network.Callback;

class PasswordChangeDoneCallback implements Callback<Void> {
    final PasswordChangeResponseCallback changeCallback;

    PasswordChangeDoneCallback(PasswordChangeResponseCallback responseCallback) {
        this.changeCallback = responseCallback;
    }

    @Override
    public<T extends Void> void onResult(T dialog) {
        this.changeCallback.changeClickListener.activity.finish();
    }
}
