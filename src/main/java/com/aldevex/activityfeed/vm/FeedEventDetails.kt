package com.aldevex.activityfeed.vm

import org.threeten.bp.OffsetDateTime

/**
 * Every value may be null, so callers must handle missing details.
 */
interface FeedEventDetails {
    fun getTimestamp(): OffsetDateTime?
    fun getTitle(): String?
    fun getDescription(): String?
    fun getActionUrl(): String?
}
