/*
 * Serializable feed button pairing an optional title with an optional action.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedButton(
    val title: String? = null,
    val action: FeedAction? = null
)
