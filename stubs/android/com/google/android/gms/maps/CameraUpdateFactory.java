// Stands in for Google Maps' CameraUpdateFactory (com.google.android.gms:play-services-maps), which
// needs Google Play services at run time. Only what the app's code uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
