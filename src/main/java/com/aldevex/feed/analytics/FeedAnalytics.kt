/*
 * Reports a click on a feed event to analytics through two calls: a factory-built event passed to
 * sendEvent and an enum event passed to trackEvent. Web-opening actions get their own event name
 * and leave out the widget type. Every other action also records layoutType as widget_type.
 */
package com.aldevex.feed.analytics

import com.aldevex.activityfeed.models.FeedAction
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEventFactory
import com.aldevex.analytics.HsAnalytics
import dev.jaldalix.ktx.filterNotNullValues

fun FeedEvent.sendClickedAnalytics() {
    if (action is FeedAction.OpenWeb) {
        // filterNotNullValues drops keys whose value is null, so a missing eventID or descriptor
        // leaves that key out of the parameters.
        val params = mapOf(
            "event_type" to analyticsDescriptor,
            "feed_event_id" to eventID
        ).filterNotNullValues()

        val analyticEvent =
            AnalyticsEventFactory.createEvent(
                eventType = "Connect Activity URL Opened",
                additionalParameters = params
            )

        HsAnalytics.sendEvent(analyticEvent)
        HsAnalytics.trackEvent(AnalyticEvent.ACTIVITY_FEED___OPEN_URL, "from activity feed")
    } else {
        val params = mapOf(
            "event_type" to analyticsDescriptor,
            "widget_type" to layoutType,
            "feed_event_id" to eventID
        ).filterNotNullValues()

        val analyticEvent =
            AnalyticsEventFactory.createEvent(
                eventType = "Connect Activity Feed Event Clicked",
                additionalParameters = params
            )

        HsAnalytics.sendEvent(analyticEvent)
        HsAnalytics.trackEvent(
            AnalyticEvent.ACTIVITY_FEED___OPEN_ACTIVITY_FEED_EVENT,
            "from activity feed"
        )
    }
}

/**
 * The click analytics above, for callers that name the object.
 */
object FeedAnalytics {
    /**
     * Delegates to the extension, so both entry points send identical events.
     */
    fun sendClickedAnalytics(event: FeedEvent) = event.sendClickedAnalytics()
}
