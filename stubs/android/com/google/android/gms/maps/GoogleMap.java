/* Stand-in for play-services-maps (not served here). */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.ShapeOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing but keeps the markers, circles and polygons added to it and its camera.
 * Camera moves take effect at once (animateCamera does not animate) and the camera-idle listener is
 * told on a later main-thread turn. Tests play the user through performMarkerClick and
 * performMapClick, and read the shapes through getMarkers, getCircles and getPolygons.
 */
public final class GoogleMap implements ShapeOwner {

    /** Zoom levels the camera is kept within. */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler handler;
    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private boolean myLocationEnabled;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    /** The map of a MapView; handler is the main-thread handler that view posts on. */
    GoogleMap(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    /** Takes a marker, circle or polygon off the map; called by their remove(). */
    @Override
    public void removeShape(Object shape) {
        markers.remove(shape);
        circles.remove(shape);
        polygons.remove(shape);
    }

    /** Removes every marker, circle and polygon. */
    public void clear() {
        markers.clear();
        circles.clear();
        polygons.clear();
    }

    /** Bounds centre the camera and keep its zoom. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            camera = CameraPosition.fromLatLngZoom(update.bounds.getCenter(), camera.zoom);
        } else {
            camera = CameraPosition.fromLatLngZoom(update.target, clampZoom(update.zoom));
        }
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    /** Same as moveCamera: nothing is drawn, so there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Nothing is drawn, so the padding changes nothing. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The phone's position is not drawn either; as on a phone, turning it on needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** No marker is dragged on a map that is not shown. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** For tests: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** For tests: the circles on the map, in the order they were added. */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    /** For tests: the polygons on the map, in the order they were added. */
    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /**
     * For tests: a tap on marker. The marker-click listener is told; unless it returns true, the
     * map does its default, centring the camera on the marker.
     */
    public void performMarkerClick(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map");
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
    }

    /** For tests: a tap on the map away from any marker, at latLng. */
    public void performMapClick(LatLng latLng) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
