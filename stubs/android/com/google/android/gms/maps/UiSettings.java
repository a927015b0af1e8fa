// Stands in for Google Maps' UiSettings (com.google.android.gms:play-services-maps), which needs
// Google Play services at run time. Only what the app's code uses.
package com.google.android.gms.maps;

/** The map's controls; the settings are kept, nothing is drawn. */
public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
