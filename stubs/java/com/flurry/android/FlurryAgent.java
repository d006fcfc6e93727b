// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which no registry here
// serves: it writes the event to the log and sends nothing.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i("FlurryAgent", "event " + eventId + " " + parameters);
    }
}
