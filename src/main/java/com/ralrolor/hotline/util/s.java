package com.ralrolor.hotline.util;

import android.util.Log;

public class s {

    /** Logs a warning. */
    public static void k(String tag, String message) {
        Log.w(tag, message);
    }
}
