/*
 * Parcelable saved search. The id is fixed, while the name, the three permission flags, the
 * criteria description, the notification frequency and the criteria can change after construction.
 * writeToParcel and CREATOR move these values in one fixed order, so a new field must be added to
 * both at the same place.
 */
package com.aldevex.models

import android.os.Parcel
import android.os.Parcelable
import com.aldevex.FilterCriteria

/**
 * A search saved on the server, with what the user may do with it.
 */
class SavedSearch(val id: String, var name: String?) : Parcelable {
    /**
     * All three permissions start as allowed, and the frequency starts as NEVER, until they are
     * set.
     */
    var canEdit: Boolean = true
    var canEditName: Boolean = true
    var canDelete: Boolean = true
    var criteriaDescription: String? = null
    var notificationFrequency: NotificationFrequency = NotificationFrequency.NEVER
    var criteria: FilterCriteria? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(if (canEdit) 1 else 0)
        parcel.writeInt(if (canEditName) 1 else 0)
        parcel.writeInt(if (canDelete) 1 else 0)
        parcel.writeString(criteriaDescription)
        // Written by enum name rather than toString so that valueOf can rebuild it; a name valueOf
        // does not know makes it throw.
        parcel.writeString(notificationFrequency.name)
        parcel.writeParcelable(criteria, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SavedSearch> {
            override fun createFromParcel(parcel: Parcel): SavedSearch =
                SavedSearch(parcel.readString()!!, parcel.readString()).apply {
                    canEdit = parcel.readInt() != 0
                    canEditName = parcel.readInt() != 0
                    canDelete = parcel.readInt() != 0
                    criteriaDescription = parcel.readString()
                    notificationFrequency = NotificationFrequency.valueOf(parcel.readString()!!)
                    criteria = parcel.readParcelable(FilterCriteria::class.java.classLoader)
                }

            override fun newArray(size: Int): Array<SavedSearch?> = arrayOfNulls(size)
        }
    }
}
