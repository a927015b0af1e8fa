/*
 * Region made from a centre and a delta per axis. The public constructor turns these at once into
 * four bounds, and only the bounds are kept, returned by the getters and written to a parcel.
 */
package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * The area around a centre reaching the given number of degrees to each side, as HomeSpotter
 * searches around the device. It is kept (and written) by its bounds.
 */
@Serializable
class CoordinateRegionCenterSpan private constructor(private val minLatitude: Double,
                                                     private val minLongitude: Double,
                                                     private val maxLatitude: Double,
                                                     private val maxLongitude: Double,
                                                     @Suppress("unused") private val bounds: Boolean) : CoordinateRegion(), Parcelable {

    /**
     * Example: centre 43.6, -116.2 with deltas 0.1 and 0.2 gives latitudes 43.5 to 43.7 and
     * longitudes -116.4 to -116.0. The unused Boolean of the private constructor only keeps its
     * signature apart from this one, which also takes four Doubles.
     */
    constructor(centerLatitude: Double, centerLongitude: Double, latitudeDelta: Double, longitudeDelta: Double) :
            this(centerLatitude - latitudeDelta, centerLongitude - longitudeDelta,
                 centerLatitude + latitudeDelta, centerLongitude + longitudeDelta, true)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoordinateRegionCenterSpan> = object : Parcelable.Creator<CoordinateRegionCenterSpan> {
            override fun createFromParcel(parcel: Parcel): CoordinateRegionCenterSpan {
                // The parcel holds bounds, so they go back through the private constructor; the
                // public one would read them as a centre and deltas and shift them again.
                return CoordinateRegionCenterSpan(parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), true)
            }

            override fun newArray(size: Int): Array<CoordinateRegionCenterSpan?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun getMinLatitude(): Double = minLatitude

    override fun getMinLongitude(): Double = minLongitude

    override fun getMaxLatitude(): Double = maxLatitude

    override fun getMaxLongitude(): Double = maxLongitude

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(minLatitude)
        parcel.writeDouble(minLongitude)
        parcel.writeDouble(maxLatitude)
        parcel.writeDouble(maxLongitude)
    }
}
