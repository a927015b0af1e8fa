// Stands in for Google Maps' OnMapReadyCallback (com.google.android.gms:play-services-maps), which
// needs Google Play services at run time. Only what the app's code uses.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
