/*
 * Forwards a Twitter OAuth callback URI to the shared TwitterHelper as though the sign-in activity
 * had returned successfully.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import social.login.TwitterHelper;

/**
 * Hands a Twitter callback caught in a web view to the app's Twitter sign-in, the way the
 * sign-in page's result reaches it.
 */
public class TwitterManager {

    /**
     * Created on the first getInstance call and then kept.
     */
    private static TwitterManager instance;

    public static TwitterManager getInstance() {
        if (instance == null) {
            instance = new TwitterManager();
        }
        return instance;
    }

    public void handleCallback(Uri uri) {
        Intent result = new Intent();
        // The whole callback URI, query included, travels as text under "oauth_response".
        result.putExtra("oauth_response", uri.toString());

        TwitterHelper helper = TwitterHelper.getInstance();
        helper.onActivityResult(helper.REQUEST_CODE, Activity.RESULT_OK, result);
    }
}
