/*
 * Holds a response body as text and parses it into a JSON object when asked.
 */
package app.http;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpResponse {
    String body;

    public HttpResponse(String body) {
        this.body = body;
    }

    /**
     * Returns null when the body is not valid JSON; the parse error is only printed.
     */
    public JSONObject toJsonObject() {
        JSONObject json = null;
        try {
            // Each call parses the body anew; text that is a JSON array or not JSON at all also
            // ends in the catch.
            json = new JSONObject(new JSONTokener(getBody()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public String getBody() {
        return this.body;
    }
}
