package com.ralrolor.hotline.util;

import android.os.Build;

public class aa {

    /** True from API 23, where permissions are granted at run time. */
    public static boolean dZ() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
