/*
 * Keeps the singleton FacebookHelper's accessToken equal to the SDK's current token whenever it
 * changes, including becoming null on logout.
 */
package social.login;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

class FacebookTokenListener extends AccessTokenTracker {

    final FacebookHelper helper;

    FacebookTokenListener(FacebookHelper helper) {
        this.helper = helper;
    }

    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
        FacebookHelper.getInstance().accessToken = newToken;
    }

}
