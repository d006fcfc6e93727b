// Stand-in for Google Play services' maps API (com.google.android.gms.maps): told when
// SupportMapFragment.getMapAsync has a GoogleMap ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
