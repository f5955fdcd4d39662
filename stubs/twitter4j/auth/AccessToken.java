// Stand-in for twitter4j's AccessToken: a signed-in Twitter user, which the stand-in never issues.
package twitter4j.auth;

/**
 * No token secret, unlike twitter4j's AccessToken.
 */
public final class AccessToken {
    private final String token;
    private final long userId;
    private final String screenName;

    public AccessToken(String token, long userId, String screenName) {
        this.token = token;
        this.userId = userId;
        this.screenName = screenName;
    }

    public String getToken() {
        return token;
    }

    public long getUserId() {
        return userId;
    }

    public String getScreenName() {
        return screenName;
    }
}
