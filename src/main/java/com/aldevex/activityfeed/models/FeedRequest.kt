/*
 * Serializable feed page request; only limit must be given, and cursor and direction default to
 * null.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedRequest(
    val feedGroup: String = "agent_activity",
    val limit: Int,
    val version: Int = 2,
    val eventIdCursor: String? = null,
    val direction: String? = null
)
