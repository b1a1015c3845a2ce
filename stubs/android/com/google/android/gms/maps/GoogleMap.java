package com.google.android.gms.maps;

import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.ShapeOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for play-services-maps (not served here): a map that draws nothing but keeps the
 * markers, circles and polygons added to it and its camera. Camera moves take effect at once
 * (animateCamera does not animate) and the camera-idle listener is told on a later main-thread
 * turn. Tests play the user through performMarkerClick and performMapClick,
 * and read the shapes through getMarkers, getCircles and getPolygons.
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

    private final View view;
    private final Handler handler;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;

    private final Runnable cameraIdle = new Runnable() {
        @Override
        public void run() {
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        }
    };

    /** The map shown by view; handler is the main-thread handler its MapView posts on. */
    GoogleMap(View view, Handler handler) {
        this.view = view;
        this.handler = handler;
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

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            camera = CameraPosition.fromLatLngZoom(update.bounds.getCenter(), fitZoom(update.bounds, update.padding));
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

    /** Space in pixels kept free on each side; newLatLngBounds fits the bounds inside the rest. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The phone's position is not drawn either. */
    public void setMyLocationEnabled(boolean enabled) {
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

    /**
     * The highest zoom at which bounds fit in the map view less the map padding and padding px per
     * side, the world being 256 dp wide at zoom 0 in the Mercator projection. Before the view
     * has been laid out, the zoom stays as it is.
     */
    private float fitZoom(LatLngBounds bounds, int padding) {
        int width = view.getWidth() - paddingLeft - paddingRight - 2 * padding;
        int height = view.getHeight() - paddingTop - paddingBottom - 2 * padding;
        if (width <= 0 || height <= 0) {
            return camera.zoom;
        }
        double worldPx = 256.0 * view.getResources().getDisplayMetrics().density;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        double zoomX = log2(width / worldPx / (lngSpan / 360.0));
        double zoomY = log2(height / worldPx / (latSpan / (2 * Math.PI)));
        return clampZoom((float) Math.min(zoomX, zoomY));
    }

    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + phi / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
