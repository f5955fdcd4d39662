// Stand-in for twitter4j's RequestToken: an OAuth request token, which the stand-in never issues.
package twitter4j.auth;

/**
 * Holds no token or secret, unlike twitter4j.
 */
public final class RequestToken {
    private final String authorizationURL;

    public RequestToken(String authorizationURL) {
        this.authorizationURL = authorizationURL;
    }

    public String getAuthorizationURL() {
        return authorizationURL;
    }
}
