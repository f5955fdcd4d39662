/*
 * Facebook share listener for the share screen: only a successful share finishes the activity
 * reached through FacebookShareCallback's share field; errors and cancellations are ignored and
 * the screen stays open.
 */
package com.lorvinia.mcd.activities.mcdrive;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

class ShareCallback implements FacebookCallback<Sharer.Result> {
    final FacebookShareCallback facebookShareCallback;

    ShareCallback(FacebookShareCallback facebookShare) {
        this.facebookShareCallback = facebookShare;
    }

    @Override
    public void onError(FacebookException error) {
    }

    @Override
    public void onSuccess(Sharer.Result shareParam) {
        this.facebookShareCallback.share.finish();
    }

    @Override
    public void onCancel() {
    }
}
