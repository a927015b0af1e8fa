/*
 * Serializable reply whose askforreview flag defaults to false when the field is absent.
 */
package com.aldevex.db.network.coroutines

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AskForReviewResponse(
        @SerialName("askforreview")
        val askForReview: Boolean = false
)
