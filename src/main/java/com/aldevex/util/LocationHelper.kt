/*
 * Static helpers, callable from Java through @JvmStatic, built on the shared application object
 * and its preferences. They answer whether the signed-in user may see VOW-restricted listings and
 * open the dialog that asks for that access. They also report whether location permission is
 * granted and read the device's newest cached position, which callers do in that order.
 */
package com.aldevex.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.events.VowAccountEvent
import com.aldevex.fragments.FragmentNavigator
import com.aldevex.fragments.VowLoginFragment
import com.aldevex.session.SessionManager

object LocationHelper {

    /**
     * Whether the user has accepted the VOW agreement, which listings behind VOW-restricted
     * search fields require.
     */
    @JvmStatic
    fun isVowAccepted(): Boolean = BaseApplication.appPreferences.getBoolean("vowAgreementAccepted", false)

    /**
     * VOW-restricted listings need a signed-in user who has accepted the VOW agreement.
     */
    @JvmStatic
    fun hasVowAccess(): Boolean = SessionManager.isLoggedIn() && isVowAccepted()

    /**
     * Asks for VOW access before a search with VOW-restricted fields; the answer is posted as the
     * VowAccountEvent of these criteria.
     */
    @JvmStatic
    fun showVowAgreement(fragmentManager: FragmentManager?, criteria: FilterCriteria?) {
        FragmentNavigator.showDialog(fragmentManager, VowLoginFragment.newInstance(VowAccountEvent(criteria)))
    }

    /**
     * True when either the fine or the coarse location permission is granted, so a user who
     * allowed only approximate location still counts as having permission.
     */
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
        // Disabled providers are dropped before their last fix is asked for, and providers with no
        // fix drop out in mapNotNull. With a GPS fix at time 1000 and a network fix at 2000,
        // maxByOrNull returns the network one, and an empty list gives null.
        return listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { locationManager.isProviderEnabled(it) }
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    }
}
