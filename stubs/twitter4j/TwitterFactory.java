// Stand-in for twitter4j's TwitterFactory: a plain replacement so the app's code runs; its Twitter signs nobody in,
// every token request fails.
package twitter4j;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public final class TwitterFactory {
    private static final Twitter SINGLETON = new NoTwitter();

    public static Twitter getSingleton() {
        return SINGLETON;
    }

    private static final class NoTwitter implements Twitter {
        private boolean consumerSet;

        /** As in twitter4j, the consumer can be set only once. */
        @Override
        public synchronized void setOAuthConsumer(String consumerKey, String consumerSecret) {
            if (consumerSet) {
                throw new IllegalStateException("consumer key/secret pair already set.");
            }
            consumerSet = true;
        }

        @Override
        public RequestToken getOAuthRequestToken(String callbackURL) throws TwitterException {
            // Always throws here, where twitter4j asks Twitter for a token.
            throw new TwitterException("Twitter sign-in is not available here");
        }

        @Override
        public AccessToken getOAuthAccessToken(RequestToken requestToken, String oauthVerifier)
                throws TwitterException {
            throw new TwitterException("Twitter sign-in is not available here");
        }

        /**
         * Empty here; twitter4j stores the token for later calls.
         */
        @Override
        public void setOAuthAccessToken(AccessToken accessToken) {
        }
    }
}
