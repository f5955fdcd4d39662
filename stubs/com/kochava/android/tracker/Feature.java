// Stand-in for the Kochava SDK's Feature: a plain replacement so the app's code runs; it reports no install and asks
// for no attribution.
package com.kochava.android.tracker;

import android.content.Context;

import java.util.HashMap;

public class Feature {
    public Feature(Context context, HashMap<String, Object> datamap) {
    }

    public static class INPUTITEMS {
        public static final String KOCHAVA_APP_ID = "kochava_app_id";
    }
}
