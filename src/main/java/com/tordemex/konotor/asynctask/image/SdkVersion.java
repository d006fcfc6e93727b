package com.tordemex.konotor.asynctask.image;

import android.os.Build;

class SdkVersion {

    static boolean isApiAtLeast9() {
        return Build.VERSION.SDK_INT >= 9;
    }
}
