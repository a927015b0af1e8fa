/*
 * Computes once, at construction, where a listing lies relative to a device position: the
 * listing's location, its bearing and its straight-line distance. Later draws read these values
 * without computing them again.
 */
package com.aldevex.homespotter;

import android.location.Location;

import com.aldevex.search.HomeAnnotation;

/**
 * A listing as HomeSpotter places it: its bearing and distance from the device.
 */
public class HomeSpotterMarker {

    private final HomeAnnotation annotation;
    private final Location location;
    private final float bearing;
    private final float distance;

    public HomeSpotterMarker(HomeAnnotation annotation, Location from) {
        this.annotation = annotation;
        this.location = annotation.getLocation();
        // bearingTo answers in degrees and is converted once here; 90 becomes about 1.571, and
        // frameOf turns it back into degrees.
        this.bearing = (float) Math.toRadians(from.bearingTo(location));
        this.distance = from.distanceTo(location);
    }

    public HomeAnnotation getAnnotation() {
        return annotation;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * East of north, in radians from -PI to PI.
     */
    public float getBearing() {
        return bearing;
    }

    /**
     * In meters.
     */
    public float getDistance() {
        return distance;
    }
}
