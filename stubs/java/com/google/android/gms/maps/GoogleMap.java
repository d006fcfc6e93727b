// Stand-in for Google Play services' map (com.google.android.gms.maps.GoogleMap), which no
// registry here serves and which needs Google's renderer. It draws nothing: it keeps the markers,
// polygons, camera, padding and UI settings; a camera move fires the camera listeners once the
// main thread is free, as the real map does when the camera comes to rest. A tap on the map's view
// within 24 dp of a marker clicks it, and a shown info window is a child of that view, so clicking
// it reaches OnInfoWindowClickListener. The markers list is public so that tests can read it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private static final int TAP_RADIUS_DP = 24;

    public final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final SupportMapFragment fragment;
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        }
    };
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraChangeListener cameraChangeListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            public void remove() {
                hideInfoWindow();
                markers.remove(this);
            }

            @Override
            public void showInfoWindow() {
                hideInfoWindow();
                infoWindowMarker = this;
                ViewGroup mapView = (ViewGroup) fragment.getView();
                if (mapView == null) return;
                infoWindow = makeInfoWindow(this, mapView.getContext());
                if (infoWindow == null) return;
                if (infoWindow.getParent() != null) ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
                final Marker clicked = this;
                infoWindow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(clicked);
                    }
                });
                mapView.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            }

            @Override
            public void hideInfoWindow() {
                if (infoWindowMarker != this) return;
                if (infoWindow != null && infoWindow.getParent() != null) {
                    ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
                }
                infoWindowMarker = null;
                infoWindow = null;
            }

            @Override
            public boolean isInfoWindowShown() {
                return infoWindowMarker == this;
            }
        };
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options) {
            @Override
            public void remove() {
                polygons.remove(this);
            }
        };
        polygons.add(polygon);
        return polygon;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers)) marker.remove();
        polygons.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        View view = fragment.getView();
        if (view == null) return new Projection(camera, 0, 0, padding, 1);
        return new Projection(camera, view.getWidth(), view.getHeight(), padding, density(view));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** A tap on the map's view: the nearest marker within reach is clicked. */
    boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
        Projection projection = getProjection();
        float reach = TAP_RADIUS_DP * density(view);
        Marker nearest = null;
        double best = reach * reach;
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            double d = Math.pow(p.x - event.getX(), 2) + Math.pow(p.y - event.getY(), 2);
            if (d <= best) {
                best = d;
                nearest = marker;
            }
        }
        if (nearest != null && (markerClickListener == null || !markerClickListener.onMarkerClick(nearest))) {
            nearest.showInfoWindow();
            animateCamera(CameraUpdateFactory.newLatLng(nearest.getPosition()));
        }
        return true;
    }

    private static float density(View view) {
        return view.getResources().getDisplayMetrics().density;
    }

    private View makeInfoWindow(Marker marker, Context context) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null && marker.getTitle() != null) {
            TextView text = new TextView(context);
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setBackgroundColor(0xFFFFFFFF);
            text.setTextColor(0xFF202020);
            view = text;
        }
        return view;
    }
}
