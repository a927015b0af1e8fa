/*
 * Wraps the system LocationManager for one context: a one-off read of the newest cached fix, and a
 * subscription that turns every provider update into a LocationChangedEvent on the app's event
 * bus. The instance itself is the registered listener, so startUpdates and stopUpdates must be
 * called on the same object. stopUpdates removes it from every provider at once. Updates arrive on
 * the main looper, so events are posted from the main thread.
 */
package com.aldevex.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.aldevex.events.NotificationEventBus;
import com.aldevex.exceptions.PermissionDeniedException;

/**
 * The device's position from the GPS and network providers: their last fix, and their updates,
 * each posted as a LocationChangedEvent.
 */
public class LocationProvider implements LocationListener {

    /**
     * A new position of the device, as posted on the NotificationEventBus.
     */
    public static class LocationChangedEvent {
        /**
         * Final and set once, so an event handed to several subscribers carries the same Location
         * object to all of them.
         */
        private final Location location;

        public LocationChangedEvent(Location location) {
            this.location = location;
        }

        public Location getLocation() {
            return location;
        }
    }

    private final Context context;

    public LocationProvider(Context context) {
        this.context = context;
    }

    /**
     * The newer of the providers' last fixes; null when neither has one.
     *
     * @throws PermissionDeniedException without fine or coarse location permission
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() throws PermissionDeniedException {
        // Throws only when both permissions are missing, since either one passes; the exception
        // names both so the caller can request them together.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new PermissionDeniedException(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // A disabled provider is not asked and counts as having no fix.
            Location location = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
            // Only a strictly newer fix wins, so on equal times the GPS fix, checked first, is
            // kept. For example, GPS at 5000 and network at 5000 returns GPS.
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        return best;
    }

    /**
     * Posts each update of the enabled GPS and network providers until stopUpdates; needs the
     * location permission that getLastKnownLocation checks.
     */
    @SuppressLint("MissingPermission")
    public void startUpdates() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Minimum time and distance of 0 ask for every update the provider produces. A
            // provider disabled at this moment is not subscribed even if it is enabled later.
            if (manager.isProviderEnabled(provider))
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        }
    }

    public void stopUpdates() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called on the main looper passed in startUpdates.
        NotificationEventBus.post(new LocationChangedEvent(location));
    }
}
