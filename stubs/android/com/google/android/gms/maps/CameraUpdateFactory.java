// Stands in for Google Maps' CameraUpdateFactory (com.google.android.gms:play-services-maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Shows the bounds; the padding (pixels on each side) widens the degrees shown.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public void applyTo(GoogleMap map) {
                // A map that has not been laid out yet counts as 1 x 1 pixels here, and the move
                // goes ahead; Google Maps throws IllegalStateException for this update before
                // layout.
                newLatLngBounds(bounds, map.width(), map.height(), padding).applyTo(map);
            }
        });
    }

    /**
     * As above, for a map of the given size in pixels (one that has not been laid out yet).
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public void applyTo(GoogleMap map) {
                double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                double latPad = 2.0 * padding / Math.max(1, height - 2 * padding);
                double lngPad = 2.0 * padding / Math.max(1, width - 2 * padding);
                LatLng center = bounds.getCenter();
                map.setCamera(center.latitude, center.longitude, latSpan * (1 + latPad), lngSpan * (1 + lngPad));
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public void applyTo(GoogleMap map) {
                map.setCamera(latLng.latitude, latLng.longitude, map.getLatitudeSpan(), map.getLongitudeSpan());
            }
        });
    }

    /**
     * Zoom z shows 360 / 2^z degrees of longitude across the map.
     */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public void applyTo(GoogleMap map) {
                // The latitude span follows the view's aspect ratio, ignoring Mercator's shrinking
                // of latitude degrees away from the equator.
                double lngSpan = 360 / Math.pow(2, zoom);
                map.setCamera(latLng.latitude, latLng.longitude, lngSpan * map.height() / map.width(), lngSpan);
            }
        });
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public void applyTo(GoogleMap map) {
                map.scrollBy(xPixel, yPixel);
            }
        });
    }
}
