/*
 * Gives typed and null-tolerant reads of one JSON object through ':'-separated paths that walk
 * objects by key and arrays by index. getValue does the walk and throws at any missing step;
 * getValueOrNull and getText turn that into null.
 */
package app.content.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one JSON object and reads values by ':'-separated paths, e.g. "data:token" or
 * "images:a-hdpi:uri". Empty path parts are skipped, so "error::survey" reads error.survey.
 */
public class JsonWrapper {

    private final JSONObject json;

    public JsonWrapper(String text) throws Exception {
        this(new JSONObject(text));
    }

    public JsonWrapper(JSONObject json) throws Exception {
        // Rejecting null here lets every later read rely on json being set.
        if (json == null) throw new JSONException("null object");
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    /** The names of the top-level keys. */
    public JSONArray getArray() {
        JSONArray names = json.names();
        return names != null ? names : new JSONArray();
    }

    /** The value at the path: a String, Number, Boolean, JSONObject or JSONArray; throws when absent. */
    public Object getValue(String path) throws Exception {
        Object current = json;
        // String.split drops trailing empty parts, and an empty path yields one empty part, so ""
        // returns the whole object.
        for (String part : path.split(":")) {
            if (part.isEmpty()) continue;
            if (current instanceof JSONObject) {
                current = ((JSONObject) current).get(part);
            } else if (current instanceof JSONArray) {
                // An array step must be a number, as in "items:0:name"; other text throws
                // NumberFormatException and an out-of-range index throws JSONException.
                current = ((JSONArray) current).get(Integer.parseInt(part));
            } else {
                // Reached when parts remain after a String, Number or Boolean, or after a JSON
                // null partway along.
                throw new JSONException("No value for " + path);
            }
        }
        // A JSON null at the end counts as absent, so getText gives null rather than "null".
        if (current == JSONObject.NULL) throw new JSONException("Null value for " + path);
        return current;
    }

    /** The value at the path, or null when it is absent. */
    public Object getValueOrNull(String path) {
        try {
            return getValue(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** The value at the path as text, or null when it is absent. */
    public String getText(String path) {
        Object value = getValueOrNull(path);
        return value != null ? value.toString() : null;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
