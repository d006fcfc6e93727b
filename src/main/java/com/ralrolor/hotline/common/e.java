package com.ralrolor.hotline.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings, kept in the app's shared preferences file "hotline_config".
 */
public class e {

    private final SharedPreferences prefs;

    private e(Context context) {
        prefs = context.getSharedPreferences("hotline_config", Context.MODE_PRIVATE);
    }

    public static e n(Context context) {
        return new e(context);
    }

    public boolean isVoiceMessagingEnabled() {
        return prefs.getBoolean("voice_messaging_enabled", false);
    }

    /** The time, in milliseconds as text, when the prompt was last shown; "" when never. */
    public String ca() {
        return prefs.getString("prompt_last_shown", "");
    }

    /** How many times the prompt has been shown. */
    public int cc() {
        return prefs.getInt("prompt_shown_count", 0);
    }
}
