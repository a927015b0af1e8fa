// Stands in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps), which needs
// Google Play services at run time. Only what the app's code uses. Nothing is drawn: the camera,
// markers and polygons are kept in memory, and the projection maps the camera's bounds linearly
// onto the map view's size.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * A map the app holds on to: its camera (the centre and the degrees shown across and down), its
 * markers and polygons, and the listeners the app sets.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private double centerLatitude;
    private double centerLongitude;
    private double latitudeSpan = 1;
    private double longitudeSpan = 1;
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    /**
     * The map shown in the given view (its MapView); a map without a view is 1 x 1 pixels.
     */
    public GoogleMap(View view) {
        this.view = view;
    }

    public GoogleMap() {
        this(null);
    }

    // ---- camera

    public void moveCamera(CameraUpdate update) {
        update.applyTo(this);
        // The map reports the camera at rest once the move is drawn, after this call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraIdleListener != null)
                    cameraIdleListener.onCameraIdle();
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once with no animation, unlike Google Maps, which animates the move; the idle
        // callback still comes on a later main-looper pass, as after moveCamera.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        // Zoom is log2(360 / longitude span) whatever the view's width, so a 22.5-degree span
        // gives zoom 4; in Google Maps the same zoom shows more degrees on a wider map.
        return new CameraPosition(new LatLng(centerLatitude, centerLongitude),
                (float) (Math.log(360 / longitudeSpan) / Math.log(2)));
    }

    void setCamera(double centerLatitude, double centerLongitude, double latitudeSpan, double longitudeSpan) {
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
        this.latitudeSpan = Math.max(latitudeSpan, 1e-6);
        this.longitudeSpan = Math.max(longitudeSpan, 1e-6);
    }

    void scrollBy(float xPixel, float yPixel) {
        centerLongitude += xPixel * longitudeSpan / width();
        centerLatitude -= yPixel * latitudeSpan / height();
    }

    double getLatitudeSpan() {
        return latitudeSpan;
    }

    double getLongitudeSpan() {
        return longitudeSpan;
    }

    int width() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : 1;
    }

    int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : 1;
    }

    public Projection getProjection() {
        return new Projection(this, centerLatitude, centerLongitude, latitudeSpan, longitudeSpan, width(), height());
    }

    // ---- content

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        return polygon;
    }

    /**
     * Removes every marker and polygon.
     */
    public void clear() {
        markers.clear();
        polygons.clear();
    }

    /**
     * Called by Marker.remove and Polygon.remove.
     */
    public void removeObject(Object object) {
        markers.remove(object);
        polygons.remove(object);
    }

    /**
     * The markers on the map now (the stand-in's view of what would be drawn).
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /**
     * What a tap on the marker does: the click listener hears it.
     */
    public boolean clickMarker(Marker marker) {
        // Gives only the listener's answer. When the answer is false or there is no listener,
        // Google Maps would also centre the camera on the marker and open its info window, which
        // this stub never does.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /**
     * What a tap on the map (not on a marker) at the screen point does.
     */
    public void clickMap(Point point) {
        if (mapClickListener != null)
            mapClickListener.onMapClick(getProjection().fromScreenLocation(point));
    }

    // ---- settings and listeners

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    /**
     * Styles are not drawn; the style counts as applied.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /**
     * The bounds now shown.
     */
    LatLngBounds bounds() {
        return new LatLngBounds(new LatLng(centerLatitude - latitudeSpan / 2, centerLongitude - longitudeSpan / 2),
                new LatLng(centerLatitude + latitudeSpan / 2, centerLongitude + longitudeSpan / 2));
    }

    VisibleRegion visibleRegion() {
        return new VisibleRegion(bounds());
    }
}
