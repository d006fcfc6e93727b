// Stand-in for Google Play services' maps API (com.google.android.gms.maps): turns points of the
// map's view into places and back, on the Web Mercator plane (256 dp wide at zoom 0) centred on
// the camera target within the map's padding.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final double worldPx;
    private final double centreX;
    private final double centreY;
    private final double cameraX;
    private final double cameraY;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        worldPx = 256 * Math.pow(2, camera.zoom) * density;
        left = padding[0];
        top = padding[1];
        right = width - padding[2];
        bottom = height - padding[3];
        centreX = (left + right) / 2.0;
        centreY = (top + bottom) / 2.0;
        cameraX = worldX(camera.target);
        cameraY = worldY(camera.target);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centreX + worldX(location) - cameraX),
                (int) Math.round(centreY + worldY(location) - cameraY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (cameraX + point.x - centreX) / worldPx;
        double y = (cameraY + point.y - centreY) / worldPx;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(left, bottom)),
                fromScreenLocation(new Point(right, top))));
    }

    private double worldX(LatLng location) {
        return (location.longitude + 180) / 360 * worldPx;
    }

    private double worldY(LatLng location) {
        double sin = Math.sin(Math.toRadians(location.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldPx;
    }
}
