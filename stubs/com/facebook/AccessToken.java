// Stand-in for the Facebook SDK's AccessToken: a plain replacement so the app's code runs; no token is ever issued.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    /** Nobody is signed in, so there is never a current token. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getToken() {
        return token;
    }
}
