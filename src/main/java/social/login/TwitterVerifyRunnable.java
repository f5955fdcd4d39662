/*
 * Second step of Twitter login, run on the worker thread. It trades the verifier and stored
 * request token for an access token, clears the request token so the next login fetches a fresh
 * one, and publishes the user's id and screen name under TWITTER_CALLBACK on the UI thread.
 * Failures publish "error".
 */
package social.login;

import app.events.ListenerRegistry;

class TwitterVerifyRunnable implements Runnable {

    final String verifier;
    final TwitterHelper owner;

    TwitterVerifyRunnable(TwitterHelper owner, String verifier) {
        this.owner = owner;
        this.verifier = verifier;
    }

    @Override
    public void run() {
        try {
            owner.accessToken = owner.twitter.getOAuthAccessToken(owner.requestToken, this.verifier);
            // Reached only when the exchange succeeds; after a failure the old request token is
            // kept and reused by the next TwitterAuthRunnable.
            owner.requestToken = null;

            // A null token publishes no event.
            if(owner.accessToken != null) {
                StringBuilder sb = new StringBuilder();
                // For id 12 and screen name bob this builds {uid:'12',name:'bob'}, the same
                // single-quoted form used for Instagram.
                sb.append("{uid:'");
                sb.append(owner.accessToken.getUserId());
                sb.append("',name:'");
                sb.append(owner.accessToken.getScreenName());
                sb.append("'}");

                owner.activity.runOnUiThread(ListenerRegistry.createNotifier(TwitterHelper.TWITTER_CALLBACK, sb.toString()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            owner.activity.runOnUiThread(ListenerRegistry.createNotifier(TwitterHelper.TWITTER_CALLBACK, "error"));
        }
    }
}
