/*
 * Pairs a sort field name with an ascending or descending order and parcels both as strings.
 */
package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * One sort key of a search: a field name and its order.
 */
@Serializable
data class SortField(val name: String, val order: SortOrder) : Parcelable {

    enum class SortOrder {
        ASCENDING, DESCENDING
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SortField> {
            override fun createFromParcel(parcel: Parcel): SortField {
                // Reads the name and then the order, in the order writeToParcel writes them. The
                // !! throws on a null string, and valueOf throws IllegalArgumentException for an
                // unknown order name.
                return SortField(parcel.readString()!!, SortOrder.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<SortField?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // The order is stored by its constant name, so renaming a SortOrder constant changes what
        // valueOf accepts.
        parcel.writeString(order.name)
    }
}
