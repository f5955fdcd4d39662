// Stand-in for the Facebook SDK's FacebookDialogBase: a plain replacement so the app's code runs; showing a dialog
// reports an error, since there is no Facebook here.
package com.facebook.internal;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity) {
    }

    /**
     * The CallbackManager is ignored; the SDK registers the callback with it.
     */
    public final void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public final void show(CONTENT content) {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook sharing is not available here"));
        }
    }
}
