/*
 * Serializable envelope pairing a status string with the feed page payload.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedResponse(
    val status: String,
    val data: FeedResponseData
)
