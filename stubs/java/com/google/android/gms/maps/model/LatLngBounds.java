// Stand-in for Google Play services' maps model (com.google.android.gms.maps.model): the
// south-west and north-east corners of the map's visible area.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
