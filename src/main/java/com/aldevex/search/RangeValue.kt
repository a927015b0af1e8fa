/*
 * Turns a picked minimum and maximum option into numeric bounds and a short label for a search
 * field, and carries both ends through parcels. Each numeric end comes from the option's
 * numberValue and is never null, so callers can compare against minValue and maxValue without null
 * checks.
 */
package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * A chosen range of a numeric search field, held as the options picked for its ends. A missing
 * end is open: minValue gives Int.MIN_VALUE and maxValue Int.MAX_VALUE for it.
 */
@Serializable
data class RangeValue(private val minItem: OptionItem?, private val maxItem: OptionItem?) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RangeValue> {
            // Reads mirror writeToParcel: a presence flag, then the item, for each end.
            override fun createFromParcel(parcel: Parcel): RangeValue {
                val minItem = if (parcel.readInt() != 0) OptionItem.CREATOR.createFromParcel(parcel) else null
                val maxItem = if (parcel.readInt() != 0) OptionItem.CREATOR.createFromParcel(parcel) else null
                return RangeValue(minItem, maxItem)
            }

            override fun newArray(size: Int): Array<RangeValue?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun hasValue(): Boolean = minItem != null || maxItem != null

    /**
     * True only when both ends are null; it is the inverse of hasValue.
     */
    fun isDefault(): Boolean = !hasValue()

    /**
     * Example: with no minimum picked this gives Int.MIN_VALUE, so every value counts as at or
     * above it.
     */
    fun minValue(): Int = minItem?.numberValue ?: Int.MIN_VALUE

    fun maxValue(): Int = maxItem?.numberValue ?: Int.MAX_VALUE

    fun getMinValue(): Int = minValue()

    fun getMaxValue(): Int = maxValue()

    /**
     * The ends' labels: "min-max", "min+" or "max-"; null when neither end is set.
     */
    fun displayString(): String? {
        // Example: labels "2" and "4" give "2-4". Only a minimum of "2" gives "2+", and only a
        // maximum of "4" gives "4-".
        val min = minItem?.toString()
        val max = maxItem?.toString()
        return when {
            min != null && max != null -> "$min-$max"
            min != null -> "$min+"
            max != null -> "$max-"
            else -> null
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (minItem == null) 0 else 1)
        minItem?.writeToParcel(parcel, 0)
        parcel.writeInt(if (maxItem == null) 0 else 1)
        maxItem?.writeToParcel(parcel, 0)
    }
}
