/*
 * Groups the email and SMS contact lists under the JSON keys "email" and "sms".
 */
package com.aldevex.chat.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent key leaves its list null rather than empty.
 */
@Serializable
public data class VerifiedAddress(
    @SerialName("email")
    val emailAddresses: List<Email>? = null,
    @SerialName("sms")
    val smsNumbers: List<Sms>? = null
)
