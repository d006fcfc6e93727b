// Stand-in for Google Play services' maps API (com.google.android.gms.maps): whether the user may
// pan and zoom the map.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean scrollGestures = true;
    private boolean zoomGestures = true;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }
}
