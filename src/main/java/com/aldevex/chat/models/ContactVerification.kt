/*
 * Moves a server verdict on one phone number and name through a Parcel. The status travels as its
 * enum name and is rebuilt with valueOf, so the writer and CREATOR must keep the three fields in
 * the same order.
 */
package com.aldevex.chat.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The chat server's word on the name given for a phone number: OK (it matches the number's user),
 * VERIFY (the user goes by [fullName]; ask to confirm it) or REJECT (ask for the name).
 */
class ContactVerification(
    val phoneNumber: String?,
    val fullName: String?,
    val status: VerificationStatus
) : Parcelable {

    enum class VerificationStatus { OK, REJECT, VERIFY }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(phoneNumber)
        dest.writeString(fullName)
        dest.writeString(status.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ContactVerification> {
            // valueOf throws if the stored name matches no VerificationStatus constant, and the !!
            // throws if the string read is null.
            override fun createFromParcel(source: Parcel): ContactVerification =
                ContactVerification(source.readString(), source.readString(),
                    VerificationStatus.valueOf(source.readString()!!))

            override fun newArray(size: Int): Array<ContactVerification?> = arrayOfNulls(size)
        }
    }
}
