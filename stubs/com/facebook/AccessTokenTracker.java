// Stand-in for the Facebook SDK's AccessTokenTracker: a plain replacement so the app's code runs; the token never
// changes, so it never reports.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
