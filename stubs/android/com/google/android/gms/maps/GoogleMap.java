// Stands in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps), which needs
// Google Play services at run time. Only what the app's code uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MapStyleOptions;

/**
 * A map the app holds on to, such as the one a feed item's map preview keeps. It draws nothing;
 * it keeps the type, style and camera it is given.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private CameraUpdate camera;

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** Applies a style; false when the style could not be read. */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return style == null || style.getJson() != null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    /** Removes what was drawn on the map. */
    public void clear() {
    }
}
