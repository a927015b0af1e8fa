package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

/**
 * The listing a viewListing action opens; both listingId and mlsNumber are needed to open it.
 */
@Serializable
data class FeedListing(
    val address: String? = null,
    val listingId: Int? = null,
    val mlsNumber: String? = null
)
