/*
 * Holds the two server method names for sending feedback and a helper that shortens an address for
 * logging. Callers choose SEND or SEND_ANONYMOUS and pass an address through loggableUrl before
 * logging it.
 */
package com.lanviza.utils;

import android.net.Uri;

/**
 * Names of the feedback server's methods, and the form in which its address is logged.
 */
public class FeedbackApi {

    /**
     * The method for feedback sent with the user's details.
     */
    public static final String SEND = "feedback.send";

    /**
     * The method for feedback sent anonymously.
     */
    public static final String SEND_ANONYMOUS = "feedback.sendAnonymous";

    /**
     * The address as far as its path: no user info, query or fragment reach the log. A value
     * that is not an absolute URL is given back unchanged.
     */
    public static String loggableUrl(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return url;
        }
        // getPort gives -1 when no port is written, and then no colon is added. An explicit port
        // such as 8443 is kept as ':8443'; userinfo, query and fragment are dropped.
        String port = uri.getPort() < 0 ? "" : ":" + uri.getPort();
        String path = uri.getPath() == null ? "" : uri.getPath();
        return uri.getScheme() + "://" + uri.getHost() + port + path;
    }
}
