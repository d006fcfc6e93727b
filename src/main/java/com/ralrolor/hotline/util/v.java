/*
 * Permission helpers that all route their checks through l. O validates a fixed required set and
 * then a runtime group, and the array overloads report whether all are granted or which are
 * missing. R and S look for CAMERA among the manifest's requested permissions, and b(e) tests a
 * counter and a stored timestamp from the settings object.
 */
package com.ralrolor.hotline.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralrolor.hotline.common.e;
import com.ralrolor.hotline.exception.b;

import java.util.ArrayList;

public class v {

    /**
     * Holds the same two entries as RUNTIME_PERMISSIONS but is a separate, public and mutable
     * array.
     */
    public static String[] ih = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.ACCESS_NETWORK_STATE,
            "com.google.android.c2dm.permission.RECEIVE"
    };

    private static final String[] RUNTIME_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * A null context skips every check. Otherwise the first missing permission throws b. The
     * RUNTIME_PERMISSIONS group is checked only when aa.dZ() is false.
     */
    public static void O(Context context) {
        if (context != null) {
            for (String permission : REQUIRED_PERMISSIONS) {
                if (!l(context, permission)) {
                    throw new b(permission);
                }
            }
            if (!aa.dZ()) {
                for (String permission : RUNTIME_PERMISSIONS) {
                    if (!l(context, permission)) {
                        // A missing RECORD_AUDIO is skipped when isVoiceMessagingEnabled() on
                        // e.n(context) is false; a missing WRITE_EXTERNAL_STORAGE always throws.
                        if(Manifest.permission.RECORD_AUDIO.equals(permission) && !e.n(context).isVoiceMessagingEnabled()){
                            continue;
                        }
                        throw new b(permission);
                    }
                }
            }
        }
    }

    public static boolean P(Context context) {
        return l(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean Q(Context context) {
        return l(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static final boolean R(Context context) {
        try {
            String packageName = d.F(context);
            // A package name from d.F that is not found falls through to the final false.
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info != null && info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.CAMERA.equalsIgnoreCase(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ne) {
        }

        return false;
    }

    public static final boolean S(Context context) {
        // True when the manifest does not request CAMERA; otherwise the runtime grant decides.
        return R(context) ? l(context, Manifest.permission.CAMERA) : true;
    }

    public static boolean a(Context context, String[] permissions) {
        // An empty array returns true.
        for (String permission : permissions) {
            if (!l(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean a(int[] grantResults) {
        // An empty grantResults array also returns true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean b(e hotlineConfig){
        // True only while cc() is below 3 and either y.az(ca()) is true or ca(), read as
        // milliseconds, lies more than 259,200,000 ms (1000*60*60*24*3, three days) before now. A
        // non-numeric ca() makes Long.parseLong throw NumberFormatException.
        if(hotlineConfig.cc()<3){
            if(y.az(hotlineConfig.ca())){
                return true;
            }else{
                long timeDiff = System.currentTimeMillis()-Long.parseLong(hotlineConfig.ca());
                if (timeDiff > 1000 * 60 * 60 * 24 * 3) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String[] b(Context context, String[] permissions) {
        ArrayList<String> missingPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            if(!l(context, permission)){
                missingPermissions.add(permission);
            }
        }
        // Missing permissions keep their input order; with a null context every entry is returned,
        // since l gives false.
        return missingPermissions.toArray(new String[missingPermissions.size()]);
    }

    @TargetApi(23)
    public static boolean l(Context context, String permission) {
        if (context == null) {
            return false;
        }
        // When aa.dZ() is true, checkSelfPermission (API 23) checks only this process; otherwise
        // checkCallingOrSelfPermission also accepts a grant held by a calling process.
        if (aa.dZ()) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
