// Stand-in for Google Play services' maps model (com.google.android.gms.maps.model): a marker
// that GoogleMap.addMarker placed. The map that holds it removes it and shows its info window.
// The icon is a public field so that tests can read it (the real class does not expose it).
package com.google.android.gms.maps.model;

public abstract class Marker {

    public BitmapDescriptor icon;
    private LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;

    protected Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public abstract void remove();

    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract boolean isInfoWindowShown();
}
