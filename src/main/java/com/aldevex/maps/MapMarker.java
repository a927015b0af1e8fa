/*
 * An immutable record of the shown object, its coordinates, its icon and its flag, plus one
 * mutable slot for the map library's own marker. That slot is typed Object, so any map
 * implementation's marker can be stored and read back with a cast. It stays null until
 * setMapObject is called.
 */
package com.aldevex.maps;

import android.graphics.drawable.Drawable;

/**
 * A marker on the map: the object it stands for (a HomeAnnotation), its position, its icon and
 * the map's own marker it is shown by.
 */
public class MapMarker<T> {

    private final T data;
    private final double latitude;
    private final double longitude;
    private final Drawable icon;
    /**
     * Set only through the constructor; nothing here reads it besides isHot.
     */
    private final boolean hot;
    private Object mapObject;

    public MapMarker(T data, double latitude, double longitude, Drawable icon, boolean hot) {
        this.data = data;
        this.latitude = latitude;
        this.longitude = longitude;
        this.icon = icon;
        this.hot = hot;
    }

    public T getData() {
        return data;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * A state list drawable: the selected state shows the selected marker.
     */
    public Drawable getIcon() {
        return icon;
    }

    public boolean isHot() {
        return hot;
    }

    /**
     * The map's marker showing this one.
     */
    public Object getMapObject() {
        return mapObject;
    }

    public void setMapObject(Object mapObject) {
        this.mapObject = mapObject;
    }
}
