package com.aldevex.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.aldevex.BaseApplication

object LocationHelper {

    /**
     * Whether the user has accepted the VOW agreement, which listings behind VOW-restricted
     * search fields require.
     */
    @JvmStatic
    fun isVowAccepted(): Boolean = BaseApplication.appPreferences.getBoolean("vowAgreementAccepted", false)

    @JvmStatic
    fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(BaseApplication.app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(BaseApplication.app, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * The most recent fix of the GPS or network provider, the newer of the two; null when neither
     * has one. Call only with location permission.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun currentLocation(): Location? {
        val locationManager = BaseApplication.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { locationManager.isProviderEnabled(it) }
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    }
}
