/*
 * Serializable saved-search record; id and title may be null, and editable defaults to false.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable

@Serializable
data class FeedSavedSearch(
    val savedSearchId: String? = null,
    val savedSearchTitle: String? = null,
    val savedSearchEditable: Boolean = false
)
