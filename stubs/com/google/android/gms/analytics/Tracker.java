// Stand-in for Google Analytics' Tracker: a plain replacement so the app's code runs; hits are logged, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.v("GAv4", "hit not sent (screen " + screenName + "): " + params);
    }
}
