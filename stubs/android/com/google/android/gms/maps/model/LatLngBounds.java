// Stands in for Google Maps' LatLngBounds (com.google.android.gms:play-services-maps), which needs
// Google Play services at run time. Only what the app's code uses.
package com.google.android.gms.maps.model;

/** The area between a south-west and a north-east corner. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
