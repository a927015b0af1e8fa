package com.aldevex.analytics

/**
 * Builds the named events (such as "Connect Activity URL Opened") that HsAnalytics sends.
 */
object AnalyticsEventFactory {

    /**
     * An event name with its properties.
     */
    data class Event(val name: String, val properties: Map<String, Any?>)

    @JvmStatic
    fun createEvent(eventType: String, additionalParameters: Map<String, Any?> = emptyMap()): Event =
        Event(eventType, additionalParameters)
}
