// Stand-in for Google Play services' location API (com.google.android.gms.location), which no
// registry here serves: told of each new location by FusedLocationApi.requestLocationUpdates.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
