// Stand-in for the Webtrekk SDK's TrackingParameter: the parameters of one hit, with numbered ones under "key:index".
package com.webtrekk.webtrekksdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackingParameter {
    private final Map<String, String> values = new LinkedHashMap<>();

    public enum Parameter {
        PAGE_CAT, ACTION_NAME, ACTION
    }

    public TrackingParameter add(Parameter key, String value) {
        values.put(key.name(), value);
        return this;
    }

    public TrackingParameter add(Parameter key, String index, String value) {
        values.put(key.name() + ":" + index, value);
        return this;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
