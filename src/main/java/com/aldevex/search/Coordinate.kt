/*
 * Immutable latitude and longitude pair that is both kotlinx-serializable and parcelable. The
 * companion named CREATOR is the creator Android looks up.
 */
package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * A point in degrees of latitude and longitude.
 */
@Serializable
data class Coordinate(val latitude: Double, val longitude: Double) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Coordinate> {
        override fun createFromParcel(parcel: Parcel): Coordinate {
            // Reads the latitude and then the longitude, the order writeToParcel writes them.
            return Coordinate(parcel.readDouble(), parcel.readDouble())
        }

        override fun newArray(size: Int): Array<Coordinate?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }
}
