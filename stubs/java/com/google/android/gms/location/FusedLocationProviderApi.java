// Stand-in for Google Play services' fused location provider
// (com.google.android.gms.location.FusedLocationProviderApi), which no registry here serves and
// which needs Google's services. It answers from Android's own LocationManager: the newest last
// known location of the enabled providers, and updates from the network provider (and GPS for
// PRIORITY_HIGH_ACCURACY).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        android.location.LocationListener relay = listener::onLocationChanged;
        relays.put(listener, relay);
        for (String provider : manager.getAllProviders()) {
            if (provider.equals(LocationManager.NETWORK_PROVIDER)
                    || (provider.equals(LocationManager.GPS_PROVIDER) && request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, relay, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) locationManager(client).removeUpdates(relay);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
