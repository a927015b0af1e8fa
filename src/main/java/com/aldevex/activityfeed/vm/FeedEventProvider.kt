/*
 * Exposes a single feed event to whoever holds this provider.
 */
package com.aldevex.activityfeed.vm

import com.aldevex.activityfeed.models.FeedEvent

interface FeedEventProvider {
    val feedEvent: FeedEvent
}
