/*
 * An email address and its verification record, both null when absent in JSON.
 */
package com.aldevex.chat.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Email(
    @SerialName("email")
    val address: String? = null,

    @SerialName("verified")
    val verifiedAt: Verified? = null
)
