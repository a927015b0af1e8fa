package com.aldevex.search

import android.os.Parcel
import android.os.Parcelable

/**
 * The options a search field offers, in their configured order.
 */
class OptionList(private val items: MutableList<OptionItem> = ArrayList()) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OptionList> {
            override fun createFromParcel(parcel: Parcel): OptionList {
                val count = parcel.readInt()
                val items = ArrayList<OptionItem>(count)
                repeat(count) {
                    items.add(OptionItem.CREATOR.createFromParcel(parcel))
                }
                return OptionList(items)
            }

            override fun newArray(size: Int): Array<OptionList?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun count(): Int = items.size

    /**
     * The items that are not hidden and, when a filter is given, whose label contains it,
     * ignoring case.
     */
    fun filteredItems(filter: String?): List<OptionItem> =
        items.filter { !it.isHidden() && (filter.isNullOrEmpty() || it.toString().contains(filter, ignoreCase = true)) }

    fun findByValue(value: String?): OptionItem? = items.firstOrNull { it.getValue() == value }

    /**
     * Matches the option's label, ignoring case.
     */
    fun findByName(name: String?): OptionItem? = items.firstOrNull { it.getLabel().equals(name, ignoreCase = true) }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(items.size)
        items.forEach {
            it.writeToParcel(parcel, 0)
        }
    }
}
