// Stand-in for Google Play services' maps model (com.google.android.gms.maps.model): the part of
// the map that the camera shows, as GoogleMap.getProjection().getVisibleRegion() answers it.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
