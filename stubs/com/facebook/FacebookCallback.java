// Stand-in for the Facebook SDK's FacebookCallback: the listener for login and share results.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
