// Stands in for Google Maps' OnStreetViewPanoramaReadyCallback (play-services-maps), which needs Google Play services at run time.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
