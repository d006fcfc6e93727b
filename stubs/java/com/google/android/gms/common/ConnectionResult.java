// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult), which no
// registry here serves: the result code of a Play services check or connection.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
