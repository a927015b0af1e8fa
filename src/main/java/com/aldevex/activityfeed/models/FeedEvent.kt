/*
 * Models one activity-feed event read with kotlinx.serialization, with every field optional and
 * defaulting to null. Two transient properties are computed at construction from those fields: a
 * UTC date-time from the epoch-seconds timestamp, and a layout key picked by ordered content
 * checks.
 */
package com.aldevex.activityfeed.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset

@Serializable
data class FeedEvent(
        val action: FeedAction? = null,
        val analyticsDescriptor: String? = null,
        val title: String? = null,
        val sourceText: String? = null,
        val expandText: String? = null,
        val cellType: String? = null,
        val eventID: String? = null,
        val imageUrl: String? = null,
        val savedSearchPreview: MapPreview? = null,
        val listingPreview: FeedListingPreview? = null,
        val button: FeedButton? = null,
        val absoluteIndex: Int? = null,
        val timestamp: Long? = null,
        val caption: String? = null
) {
    /** The Unix timestamp in seconds as a UTC date-time. */
    @Transient
    val timestampDateTime: OffsetDateTime? =
            timestamp?.let { OffsetDateTime.ofInstant(Instant.ofEpochSecond(it), ZoneOffset.UTC) }

    /** Layout identifier derived from the event's content; a group takes its first event's layout. */
    @Transient
    val layoutType: String? =
            when {
                // For a group, the first nested event's layout is prefixed, so "text_image"
                // becomes "rollup_text_image"; an empty group, or a first event without a layout,
                // yields null.
                action is FeedAction.Group -> action.events?.firstOrNull()?.layoutType?.let { "rollup_$it" }
                cellType == "tutorial" -> "tutorial"
                // The first matching branch wins, so an event with both a listing preview and an
                // image gets a rich_listing layout.
                listingPreview != null ->
                        if (button != null) "rich_listing_button" else "rich_listing_text"
                imageUrl != null -> if (button != null) "text_button_image" else "text_image"
                button != null -> "text_button"
                savedSearchPreview != null -> "rich_saved_search"
                // This is reached only when no preview, image or button is set; any other cellType
                // yields null.
                cellType == "textLink" -> "text_only"
                else -> null
            }
}
