// Stands in for Google Maps' StreetViewPanoramaLocation (play-services-maps): where a panorama is.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    public final LatLng position;
    public final String panoId;

    public StreetViewPanoramaLocation(LatLng position, String panoId) {
        this.position = position;
        this.panoId = panoId;
    }
}
