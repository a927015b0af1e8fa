/*
 * Mutable rectangle region. Its four bounds are set at construction and can each be changed
 * through a setter, and the inherited spans, centre and contains follow at once. It is parcelable
 * and serializable, and equals and hashCode compare the four bounds.
 */
package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * A rectangle given by its bounds; callers widen it point by point through the setters.
 */
@Serializable
class CoordinateRegionMinMax(private var minLatitude: Double,
                             private var minLongitude: Double,
                             private var maxLatitude: Double,
                             private var maxLongitude: Double) : CoordinateRegion(), Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CoordinateRegionMinMax> = object : Parcelable.Creator<CoordinateRegionMinMax> {
            override fun createFromParcel(parcel: Parcel): CoordinateRegionMinMax {
                // Reads the bounds in the order writeToParcel writes them: min latitude, min
                // longitude, max latitude, max longitude.
                return CoordinateRegionMinMax(parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readDouble())
            }

            override fun newArray(size: Int): Array<CoordinateRegionMinMax?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun getMinLatitude(): Double {
        return minLatitude
    }

    override fun getMinLongitude(): Double {
        return minLongitude
    }

    override fun getMaxLatitude(): Double {
        return maxLatitude
    }

    override fun getMaxLongitude(): Double {
        return maxLongitude
    }

    /**
     * Each setter stores its value as given; keeping each minimum at or below its maximum is left
     * to the caller.
     */
    fun setMinLatitude(value: Double) {
        minLatitude = value
    }

    fun setMinLongitude(value: Double) {
        minLongitude = value
    }

    fun setMaxLatitude(value: Double) {
        maxLatitude = value
    }

    fun setMaxLongitude(value: Double) {
        maxLongitude = value
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(minLatitude)
        parcel.writeDouble(minLongitude)
        parcel.writeDouble(maxLatitude)
        parcel.writeDouble(maxLongitude)
    }

    /**
     * Uses Double.compareTo, so NaN equals NaN while 0.0 and -0.0 differ. This matches the Double
     * hashCodes combined below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoordinateRegionMinMax) return false

        return minLatitude.compareTo(other.minLatitude) == 0 &&
                minLongitude.compareTo(other.minLongitude) == 0 &&
                maxLatitude.compareTo(other.maxLatitude) == 0 &&
                maxLongitude.compareTo(other.maxLongitude) == 0
    }

    /**
     * The bounds feed the hash, so a region changed through a setter while it is in a hash set, or
     * serves as a map key, is no longer found under its old hash.
     */
    override fun hashCode(): Int {
        var result = minLatitude.hashCode()
        result = 31 * result + minLongitude.hashCode()
        result = 31 * result + maxLatitude.hashCode()
        result = 31 * result + maxLongitude.hashCode()
        return result
    }
}
