// Stands in for Google Maps' VisibleRegion (com.google.android.gms:play-services-maps): the
// camera's bounds (the map is never tilted).
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;
    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;

    public VisibleRegion(LatLngBounds bounds) {
        latLngBounds = bounds;
        nearLeft = bounds.southwest;
        farRight = bounds.northeast;
        nearRight = new LatLng(bounds.southwest.latitude, bounds.northeast.longitude);
        farLeft = new LatLng(bounds.northeast.latitude, bounds.southwest.longitude);
    }
}
