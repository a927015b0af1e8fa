/*
 * Serializable titled list of ids, where both fields are optional and default to null.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedListingsList(
    val title: String? = null,
    val ids: List<String>? = null
)
