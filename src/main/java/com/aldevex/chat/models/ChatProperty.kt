/*
 * Moves a shared listing's key, address, photo URL and draft-pending flag through a Parcel, so
 * writeToParcel and CREATOR must handle the four fields in the same order.
 */
package com.aldevex.chat.models

import android.os.Parcel
import android.os.Parcelable
import com.aldevex.search.HomeAnnotation

/**
 * A listing shared in a chat message. A draft is pending while it sits in the conversation unsent.
 */
class ChatProperty(
    var listingKey: String?,
    var address: String?,
    var photoUrl: String? = null
) : Parcelable {

    /**
     * This flag is not a constructor parameter, so it is written last and set after construction
     * on reading; a new instance starts false.
     */
    var isDraftPending: Boolean = false

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(listingKey)
        dest.writeString(address)
        dest.writeString(photoUrl)
        // The flag is written as an int, and the reading side treats only 1 as true.
        dest.writeInt(if (isDraftPending) 1 else 0)
    }

    companion object {
        /**
         * Builds an instance from a search annotation: the annotation's title becomes the address,
         * and the photo stays null.
         */
        @JvmStatic
        fun fromAnnotation(annotation: HomeAnnotation): ChatProperty =
            ChatProperty(annotation.listingKey, annotation.title())

        @JvmField
        val CREATOR = object : Parcelable.Creator<ChatProperty> {
            override fun createFromParcel(source: Parcel): ChatProperty =
                ChatProperty(source.readString(), source.readString(), source.readString()).apply {
                    isDraftPending = source.readInt() == 1
                }

            override fun newArray(size: Int): Array<ChatProperty?> = arrayOfNulls(size)
        }
    }
}
