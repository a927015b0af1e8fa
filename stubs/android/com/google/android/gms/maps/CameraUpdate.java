// Stands in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps), which needs
// Google Play services at run time. Only what the app's code uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: the bounds to show and the padding around them, in pixels. */
public final class CameraUpdate {
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
