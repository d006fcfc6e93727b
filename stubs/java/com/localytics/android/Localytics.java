// Stand-in for the Localytics analytics SDK (com.localytics.android.Localytics), which no
// registry here serves: it writes the screen or event to the log and sends nothing.
package com.localytics.android;

import android.util.Log;

import java.util.Map;

public final class Localytics {

    private Localytics() {
    }

    public static void tagScreen(String screen) {
        Log.i("Localytics", "screen " + screen);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.i("Localytics", "event " + event + " " + attributes);
    }
}
