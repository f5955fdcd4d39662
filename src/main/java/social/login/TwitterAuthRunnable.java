/*
 * First step of Twitter login, run on the worker thread because fetching a request token is a
 * network call. It reuses or fetches a request token for the app's custom-scheme callback, then
 * starts OauthLoginActivity with the authorization URL. Any failure publishes "error" under
 * TWITTER_CALLBACK on the UI thread.
 */
package social.login;

import android.content.Intent;

import app.events.ListenerRegistry;

import com.lorvinia.mcd.components.OauthLoginActivity;

class TwitterAuthRunnable implements Runnable {

    final TwitterHelper owner;

    TwitterAuthRunnable(TwitterHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // A request token left from an earlier attempt is reused; TwitterVerifyRunnable clears
            // it after a successful exchange.
            if(owner.requestToken == null) owner.requestToken = owner.twitter.getOAuthRequestToken("mymc-oauth-android:///");

            Intent webIntent = new Intent(owner.activity, OauthLoginActivity.class);
            // getAuthorizationUrl reads the requestToken set just above.
            webIntent.putExtra("OAUTH_URL", TwitterHelper.getInstance().getAuthorizationUrl());
            webIntent.putExtra("CALLBACK_URL","mymc-oauth-android:///");
            owner.activity.startActivityForResult(webIntent, owner.REQUEST_CODE);

        } catch (Exception e) {
            e.printStackTrace();
            owner.activity.runOnUiThread(ListenerRegistry.createNotifier(TwitterHelper.TWITTER_CALLBACK, "error"));
        }
    }
}
