/*
 * Holds one search suggestion and moves it between Gson JSON, Parcels and Kotlin code. The five
 * constructor values make up data-class equality, hash and copy; the two flags live outside them.
 * A Parcel holds the five strings, then both flags as 0 or 1 ints, and CREATOR reads them back in
 * that order.
 */
package com.aldevex.apis

import android.os.Parcel
import android.os.Parcelable
import com.aldevex.search.HomeOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A search suggestion from the search server, or one the app makes (current location). Read and
 * written as JSON with Gson. isDefault and isDismissItem are local marks and take no part in
 * equality.
 */
data class MraSearchItem(
    var type: HomeOptions.SearchItem? = null,
    var displayString: String? = null,
    var searchTitle: String? = null,
    var status: String? = null,
    var url: String? = null
) : Parcelable {

    var isDefault: Boolean = false
    var isDismissItem: Boolean = false

    companion object {
        /**
         * One shared Gson instance serves every conversion here; a Gson instance can be used from
         * several threads.
         */
        private val gson = Gson()

        @JvmField
        val CREATOR = object : Parcelable.Creator<MraSearchItem> {
            override fun createFromParcel(parcel: Parcel): MraSearchItem {
                return MraSearchItem(
                    type = parcel.readString()?.let { HomeOptions.SearchItem.valueOf(it) },
                    displayString = parcel.readString(),
                    searchTitle = parcel.readString(),
                    status = parcel.readString(),
                    url = parcel.readString()
                ).also {
                    // The flags are set after construction because they are not constructor
                    // values.
                    it.isDefault = parcel.readInt() != 0
                    it.isDismissItem = parcel.readInt() != 0
                }
            }

            override fun newArray(size: Int): Array<MraSearchItem?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromType(type: HomeOptions.SearchItem): MraSearchItem = MraSearchItem(type = type)

        @JvmStatic
        fun fromJson(json: String): MraSearchItem? = gson.fromJson(json, MraSearchItem::class.java)

        @JvmStatic
        fun fromJsonList(json: String): List<MraSearchItem>? =
            gson.fromJson(json, object : TypeToken<List<MraSearchItem>>() {}.type)

        @JvmStatic
        fun toJsonList(items: List<MraSearchItem>): String = gson.toJson(items)
    }

    /**
     * Gson writes every plain field, so the output also holds isDefault and isDismissItem.
     */
    fun toJson(): String = gson.toJson(this)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type?.name)
        parcel.writeString(displayString)
        parcel.writeString(searchTitle)
        parcel.writeString(status)
        parcel.writeString(url)
        parcel.writeInt(if (isDefault) 1 else 0)
        parcel.writeInt(if (isDismissItem) 1 else 0)
    }
}
