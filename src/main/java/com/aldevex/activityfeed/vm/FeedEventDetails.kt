package com.aldevex.activityfeed.vm

import org.threeten.bp.OffsetDateTime

/**
 * The date of a feed entry and its texts for the toolbar and the date headers; every value but
 * the toolbar text may be null, so callers must handle missing details.
 */
interface FeedEventDetails {
    val eventDateTime: OffsetDateTime?
    val dateToolbarText: String
    val dateHeaderText: String?
    val dateHeaderSmallText: String?
}
