// Stand-in for the Google Analytics v3 SDK's EasyTracker: nothing is sent anywhere; each hit is
// logged (tag "Analytics") with its category, action and label.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
    public static final String LOG_TAG = "Analytics";
    private static EasyTracker instance;

    public static EasyTracker getInstance(Context context) {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void send(Map<String, String> hit) {
        log(hit);
    }

    public static void log(Map<String, String> hit) {
        Log.i(LOG_TAG, hit.get("&t") + " " + hit.get("&ec") + " " + hit.get("&ea") + " " + hit.get("&el")
                + (hit.containsKey("&cd") ? " " + hit.get("&cd") : ""));
    }
}
