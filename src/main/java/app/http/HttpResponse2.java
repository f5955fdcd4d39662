package app.http;

import lib.json.JsonException;
import lib.json.JsonObject;
import lib.json.JsonTokener;

public class HttpResponse2 {
    String body;

    public HttpResponse2(String body) {
        this.body = body;
    }

    /**
     * Returns null when the body is not valid JSON; the parse error is only printed.
     */
    public JsonObject toJsonObject() {
        JsonObject json = null;
        try {
            json = new JsonObject(new JsonTokener(getBody()));
        } catch (JsonException e) {
            e.printStackTrace();
        }

        return json;
    }

    public String getBody() {
        return this.body;
    }
}
