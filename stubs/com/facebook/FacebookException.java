// Stand-in for the Facebook SDK's FacebookException: the error the stand-ins report.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
