/*
 * Given name, surname and display name, each read from a lowercase JSON key, null when absent.
 */
package com.aldevex.chat.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Name(
    @SerialName("givenname")
    val givenName: String? = null,

    @SerialName("surname")
    val surname: String? = null,

    @SerialName("display")
    val displayName: String? = null
)
