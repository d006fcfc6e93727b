// Stand-in for Google Play services' location API (com.google.android.gms.location), which no
// registry here serves: the API to add to a GoogleApiClient and the fused location provider.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
