/*
 * Converts JSON arrays, or a single object under a key, into lists of JsonWrapper, and picks the
 * value of a binding by its type. parseItemsAt, findValue(JSONObject, String) and findList all end
 * in parseItems, so every list they return is newly built and holds only JSON objects.
 */
package app.content;

import app.content.model.JsonWrapper;

import com.lorvinia.mcd.gui.adapter.BindingValue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns JSON arrays into lists of JsonWrapper, and finds values in binding payloads.
 */
public final class ContentParser {

    private ContentParser() {
    }

    /** Every object of the array; elements that are not objects are left out. */
    public static ArrayList<JsonWrapper> parseItems(JSONArray array) {
        // A new list on every call; a null array gives it back empty.
        ArrayList<JsonWrapper> items = new ArrayList<JsonWrapper>();
        if (array == null) return items;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Strings, numbers, JSON nulls and nested arrays give null from optJSONObject and are
            // skipped, so [{...}, 5, {...}] gives two items.
            if (item == null) continue;
            try {
                items.add(new JsonWrapper(item));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /** The objects of the array under key; an empty list when there is none. */
    public static ArrayList<JsonWrapper> parseItemsAt(JSONObject json, String key) {
        return parseItems(json.optJSONArray(key));
    }

    /** Every object under key: each object of an array, or the one object. */
    public static ArrayList<JsonWrapper> findValue(JSONObject json, String key) {
        JSONObject single = json.optJSONObject(key);
        // When the key holds an array, or is missing, this falls through to the array path, and a
        // missing key ends as an empty list.
        if (single == null) return parseItemsAt(json, key);
        ArrayList<JsonWrapper> items = new ArrayList<JsonWrapper>();
        try {
            items.add(new JsonWrapper(single));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public static List<JsonWrapper> findList(JSONObject json, String key) {
        return parseItemsAt(json, key);
    }

    /** The value of the first binding whose type is key, or null. */
    public static Object findValue(String key, ArrayList<BindingValue> values) {
        if (values == null) return null;
        for (BindingValue value : values) {
            // Calling equals on key means a binding with a null type is passed over; when types
            // repeat, the first match wins.
            if (key.equals(value.getType())) return value.getValue();
        }
        return null;
    }
}
