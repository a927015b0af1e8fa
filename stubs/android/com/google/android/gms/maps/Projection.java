// Stands in for Google Maps' Projection (com.google.android.gms:play-services-maps): screen
// points and map coordinates, linear over the camera's bounds.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double centerLatitude;
    private final double centerLongitude;
    private final double latitudeSpan;
    private final double longitudeSpan;
    private final int width;
    private final int height;

    Projection(GoogleMap map, double centerLatitude, double centerLongitude, double latitudeSpan, double longitudeSpan,
               int width, int height) {
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
        this.latitudeSpan = latitudeSpan;
        this.longitudeSpan = longitudeSpan;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double x = (location.longitude - (centerLongitude - longitudeSpan / 2)) / longitudeSpan * width;
        // Latitude maps linearly to y here, whereas Google Maps uses Mercator, so away from the
        // equator a point's real screen y differs from this one.
        double y = ((centerLatitude + latitudeSpan / 2) - location.latitude) / latitudeSpan * height;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = centerLongitude - longitudeSpan / 2 + (double) point.x / width * longitudeSpan;
        double latitude = centerLatitude + latitudeSpan / 2 - (double) point.y / height * latitudeSpan;
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(
                new LatLng(centerLatitude - latitudeSpan / 2, centerLongitude - longitudeSpan / 2),
                new LatLng(centerLatitude + latitudeSpan / 2, centerLongitude + longitudeSpan / 2)));
    }
}
