/*
 * Parcelable description of a message for the user: a string resource with optional format
 * arguments, a Snackbar duration, and an optional action label, action key and icon.
 * resolveMessage turns it into text for a Context. writeToParcel and CREATOR must stay in step.
 * Each nullable field except actionKey is written as a 0/1 flag, followed by its value only when
 * present. Fields are read back in the order they are written.
 */
package com.aldevex.util.loading

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import com.aldevex.StringResources2

data class UserMessage(
    @StringRes private val messageResId: Int,
    private val params: Array<Any>? = null,
    val duration: Int = Snackbar.LENGTH_LONG,
    @StringRes val actionResId: Int? = null,
    val actionKey: String? = null,
    @DrawableRes val icon: Int? = null
) : Parcelable {

    fun resolveMessage(context: Context): String {
        // An empty params array is treated like null, so the resource is read without format
        // arguments.
        return if (!params.isNullOrEmpty()) context.getString(messageResId, *params) else context.getString(messageResId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserMessage> {
            override fun createFromParcel(parcel: Parcel): UserMessage {
                return UserMessage(
                    parcel.readInt(),
                        if (parcel.readInt() != 0) {
                            // Reads the count and then that many values, matching the
                            // size-then-items layout written below.
                            Array(parcel.readInt()) {parcel.readValue(Any::class.java.classLoader)}
                        } else {
                            null
                        },
                    parcel.readInt(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null
                )
            }

            override fun newArray(size: Int): Array<UserMessage?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Shared fallback with no params, action or icon.
         */
        @JvmField
        val GENERIC_ERROR = UserMessage(StringResources2.an_error_has_occurred)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(messageResId)
        if (params != null) {
            parcel.writeInt(1)
            parcel.writeInt(params.size)
            params.forEach {
                parcel.writeValue(it)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(duration)
        if (actionResId != null) {
            parcel.writeInt(1)
            parcel.writeInt(actionResId)
        } else {
            parcel.writeInt(0)
        }
        // Written without a flag because writeString and readString carry null themselves.
        parcel.writeString(actionKey)
        if (icon != null) {
            parcel.writeInt(1)
            parcel.writeInt(icon)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
