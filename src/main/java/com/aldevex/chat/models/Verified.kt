/*
 * Wraps the verification time, read from the JSON key "at" through DateSerializer2.
 */
package com.aldevex.chat.models

import com.aldevex.DateSerializer2
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing "at" key leaves verifiedAt null.
 */
@Serializable
public data class Verified(
    @Serializable(DateSerializer2::class)
    @SerialName("at")
    val verifiedAt: Date? = null
)
