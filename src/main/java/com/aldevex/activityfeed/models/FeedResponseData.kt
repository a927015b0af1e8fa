/*
 * Serializable feed page payload: two event lists, plus a more flag decoded through
 * BooleanSerializer.
 */
package com.aldevex.activityfeed.models

import com.aldevex.BooleanSerializer
import kotlinx.serialization.Serializable

@Serializable
data class FeedResponseData(
    @Serializable(BooleanSerializer::class) val more: Boolean,
    val activitiesList: List<FeedEvent>,
    val temporaryList: List<FeedEvent>
)
