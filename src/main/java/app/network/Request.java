/*
 * Bundles a callback, form parameters, a target URL and an optional progress message for the POST
 * tasks. The tasks read these back through the getters and buildQueryString.
 */
package app.network;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class Request<T> {

    private Callback<T> callback;

    private HashMap<String, String> params;

    private String url;

    private String message;

    public Request(final Callback<T> callback, HashMap<String, String> params) {
        // The "url" entry is moved out of the caller's map. That map is mutated and then kept by
        // reference, so the URL does not appear in the query string.
        this.url = params.get("url");
        params.remove("url");
        this.params = params;
        this.callback = callback;
    }

    public Request(final Callback<T> callback, HashMap<String, String> params, String message) {
        this.url = params.get("url");
        params.remove("url");

        this.callback = callback;
        this.params = params;
        this.message = message;
    }

    public Callback<T> getCallback() {
        return callback;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getMessage() {
        return message;
    }

    public String buildQueryString() {
        String urlparameter = "";

        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!(e.getValue() == null)) {
                // Entries with null values are skipped. Only the values are URL-encoded; keys are
                // used as given.
                urlparameter += e.getKey() + "=" + URLEncoder.encode(e.getValue()) + "&";
            }
        }

        // Remove the last & character
        if (urlparameter.length() > 1) {
            // Example: a map of a="1" and b="x y" builds "a=1&b=x+y&", and the trailing '&' is
            // cut. The order follows HashMap iteration, and an empty map returns "".
            return urlparameter.substring(0, urlparameter.length() - 1);
        }

        return urlparameter;
    }


    public String getUrl() {
        return url;
    }
}
