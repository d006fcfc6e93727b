package com.ralrolor.hotline.util;

import android.content.Context;

public class d {

    /** The package name of the app that hosts the library. */
    public static String F(Context context) {
        return context.getPackageName();
    }
}
