/*
 * Puts an on-boarding step into a Parcel by writing only its constant name and gets it back with
 * valueOf.
 */
package com.aldevex.chat.on_boarding.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A step of chat on-boarding, each answered on its own sheet: how to sign up (ChooseAuthType),
 * an agent's login (Login), name, email and password (CreateAccount), the phone number
 * (ConfirmPhone), the code texted to it (VerifyPhone). Done ends on-boarding.
 */
enum class OnBoardingAction : Parcelable {
    ChooseAuthType, Login, CreateAccount, ConfirmPhone, VerifyPhone, Done;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OnBoardingAction> {
            // A name that matches no constant makes valueOf throw IllegalArgumentException, and a
            // null string fails at the !!.
            override fun createFromParcel(source: Parcel): OnBoardingAction = valueOf(source.readString()!!)

            override fun newArray(size: Int): Array<OnBoardingAction?> = arrayOfNulls(size)
        }
    }
}
