package com.lorvinia.mcd.activities.mcdrive;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Facebook share result; only success closes the share screen.
 */
class ShareCallback implements FacebookCallback<Sharer.Result> {
    final ShareContentCallback shareContentCallback;

    ShareCallback(ShareContentCallback shareContent) {
        this.shareContentCallback = shareContent;
    }

    /**
     * Error and cancel leave the share screen open.
     */
    @Override
    public void onError(FacebookException error) {
    }

    @Override
    public void onSuccess(Sharer.Result shareParam) {
        this.shareContentCallback.share.finish();
    }

    @Override
    public void onCancel() {
    }
}
