// Stand-in for Google Play services' maps model (com.google.android.gms.maps.model): a polygon
// that GoogleMap.addPolygon placed; the map that holds it removes it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Polygon {

    private final List<LatLng> points;
    private boolean visible = true;

    protected Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public abstract void remove();
}
