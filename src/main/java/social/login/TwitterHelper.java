/*
 * Runs Twitter OAuth login through twitter4j. init sets the consumer key and secret on the
 * library's singleton client; logIn queues TwitterAuthRunnable on the shared LooperThread to get a
 * request token and open the web login; the host activity forwards onActivityResult here. The
 * redirect's oauth_verifier goes to TwitterVerifyRunnable, which trades it and the request token
 * for an access token and publishes the user under TWITTER_CALLBACK. requestToken and accessToken
 * are package-visible so the runnables can read and write them.
 */
package social.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.events.ListenerRegistry;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.core.system.LooperThread;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter interface module
 *
 */

public class TwitterHelper {
    private static TwitterHelper instance;

    private String consumerKey = null;
    private String consumerSecret = null;
    public static String TWITTER_CALLBACK = "twitter_user_callback";

    /**
     * twitter4j's process-wide client, shared by both runnables.
     */
    Twitter twitter;
    /**
     * Request token pending between the two login steps; null before logIn and after a successful
     * verification.
     */
    RequestToken requestToken;
    AccessToken accessToken;

    private LooperThread workerThread;
    private final String VERIFIER_PARAM = "oauth_verifier";
    Activity activity;


    /**
     * Request code for the web login; other codes are ignored in onActivityResult.
     */
    public final int REQUEST_CODE = 6001;

    public static TwitterHelper getInstance() {
        if(instance == null) {
            instance = new TwitterHelper();
        }
        return instance;
    }

    public TwitterHelper() {
        workerThread = LooperThread.getInstance();
        if(!workerThread.isAlive()) workerThread.start();
    }

    public void init(Activity activity) {
        this.activity = activity;

        // The null check sets the consumer only on the first init; later calls only swap the
        // activity.
        if(twitter == null) {

            consumerKey = activity.getString(R.string.app_tw_client);
            consumerSecret = activity.getString(R.string.app_tw_secret);

            twitter = TwitterFactory.getSingleton();
            twitter.setOAuthConsumer(consumerKey, consumerSecret);

        }
    }

    /**
     * The account's numeric user id as a decimal string, or null before login or after logOut.
     */
    public String getUserId() {
        if(accessToken != null) {
            return Long.toString(accessToken.getUserId());
        } else {
            return null;
        }
    }

    public String getAccessToken() {
        if(accessToken != null) {
            return accessToken.getToken();
        } else {
            return null;
        }
    }

    /**
     * Needs requestToken, which TwitterAuthRunnable sets before calling this.
     */
    public String getAuthorizationUrl() {
        return requestToken.getAuthorizationURL();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE ) {
            if (resultCode == Activity.RESULT_OK) {

                Bundle extras = data.getExtras();
                String url = extras.getString("oauth_response");

                // Only URLs with the app's callback scheme are accepted; any other URL is dropped
                // with no event.
                if((url != null) && (url.startsWith("mymc-oauth-android:///"))) {
                    String verifier = Uri.parse(url).getQueryParameter(VERIFIER_PARAM);

                    workerThread.post(new TwitterVerifyRunnable(this, verifier));
                }
            } else {
                // Any result other than RESULT_OK publishes "error".
                activity.runOnUiThread(ListenerRegistry.createNotifier(TWITTER_CALLBACK, "error"));

            }
        }
    }


    public void logIn() {
        workerThread.post(new TwitterAuthRunnable(this));
    }

    public void logOut() {
        // Clears the token on the shared client so later calls are unauthenticated; the consumer
        // stays set.
        twitter.setOAuthAccessToken(null);
        accessToken = null;
    }

}
