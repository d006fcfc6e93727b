package com.tordemex.konotor.common;

import android.util.Log;

public class ErrorLogger {

    /** Logs a caught error with its stack trace. */
    public static void log(Throwable error) {
        Log.e("KONOTOR", String.valueOf(error.getMessage()), error);
    }
}
