/*
 * Holds one SMS number and its verification record; both are optional.
 */
package com.aldevex.chat.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key "sms" fills number, and "verified" fills verifiedAt.
 */
@Serializable
public data class Sms(
    @SerialName("sms")
    val number: String? = null,
    @SerialName("verified")
    val verifiedAt: Verified? = null
)
