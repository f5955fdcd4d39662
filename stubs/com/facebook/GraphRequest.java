// Stand-in for the Facebook SDK's GraphRequest: a plain replacement so the app's code runs; it answers every request
// with a Graph API error, as Facebook does without a valid token.
package com.facebook;

import android.os.Bundle;

public class GraphRequest {
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * Token, path, parameters, method and version are ignored, unlike the SDK, which sends them.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback, String version) {
        this.callback = callback;
    }

    /** The answer is handed over at once. */
    public void executeAsync() {
        if (callback != null) {
            callback.onCompleted(new GraphResponse("{\"error\":{\"message\":\"Facebook is not available here\","
                    + "\"type\":\"OAuthException\",\"code\":2500}}"));
        }
    }
}
