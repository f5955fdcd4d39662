// Stand-in for twitter4j's Twitter: the OAuth calls the app makes.
package twitter4j;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Only OAuth calls; twitter4j's Twitter declares far more.
 */
public interface Twitter {
    void setOAuthConsumer(String consumerKey, String consumerSecret);

    RequestToken getOAuthRequestToken(String callbackURL) throws TwitterException;

    AccessToken getOAuthAccessToken(RequestToken requestToken, String oauthVerifier) throws TwitterException;

    void setOAuthAccessToken(AccessToken accessToken);
}
