/*
 * Holds the on-boarding greeting, the first step and the per-step prompts, and moves them through
 * a Parcel. Prompts are keyed by step name, which getPrompt takes from the action.
 */
package com.aldevex.chat.on_boarding.models

import android.os.Parcel
import android.os.Parcelable

/**
 * What the chat server says during on-boarding: the greeting, the first step, and the prompt of
 * each step.
 */
class OnBoardingConfig(
    val greeting: String?,
    val firstAction: OnBoardingAction,
    val prompts: Map<String, String>
) : Parcelable {

    /**
     * Looks up the prompt by the constant's name, so a "Login" key answers getPrompt(Login); a
     * missing key gives null.
     */
    fun getPrompt(action: OnBoardingAction): String? = prompts[action.name]

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(greeting)
        dest.writeString(firstAction.name)
        dest.writeMap(prompts)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OnBoardingConfig> {
            // readHashMap returns an untyped map, so the cast to String keys and values depends on
            // writeMap having stored only strings.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): OnBoardingConfig = OnBoardingConfig(
                source.readString(), OnBoardingAction.valueOf(source.readString()!!),
                source.readHashMap(OnBoardingConfig::class.java.classLoader) as Map<String, String>
            )

            override fun newArray(size: Int): Array<OnBoardingConfig?> = arrayOfNulls(size)
        }
    }
}
