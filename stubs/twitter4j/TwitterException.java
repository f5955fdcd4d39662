// Stand-in for twitter4j's TwitterException: what the stand-in throws when asked to sign in.
package twitter4j;

public class TwitterException extends Exception {
    public TwitterException(String message) {
        super(message);
    }
}
