/*
 * Each builder returns an Event, a name plus a property map, which HsAnalytics.sendEvent logs and
 * forwards; nothing is sent from here. Listing-based builders put listingProperties first and the
 * caller's entries after. Because Kotlin's map plus lets a later key replace an earlier one, a
 * parameter "address" to "A" replaces the annotation's title.
 */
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

    /**
     * An event about a listing: its key, MLS number and address come first, then the parameters.
     */
    @JvmStatic
    fun createEvent(eventType: String, annotation: com.aldevex.search.HomeAnnotation, additionalParameters: Map<String, Any?>): Event =
        Event(eventType, listingProperties(annotation) + additionalParameters)

    /**
     * Only the listing key and the title, under "address", are taken from the annotation.
     */
    private fun listingProperties(annotation: com.aldevex.search.HomeAnnotation): Map<String, Any?> =
        mapOf("listing_key" to annotation.listingKey, "address" to annotation.title())

    /**
     * A listing shared (by chat, email, ...): the listing's properties, then key and value.
     */
    @JvmStatic
    fun createLdpSharedEvent(eventType: String, annotation: com.aldevex.search.HomeAnnotation?, key: String, value: Any?): Event =
        Event(eventType, (annotation?.let { listingProperties(it) } ?: emptyMap()) + (key to value))

    /**
     * The app shared, with the listing being looked at if any, then the parameters.
     */
    @JvmStatic
    fun createAppSharedEvent(eventType: String, annotation: com.aldevex.search.HomeAnnotation?, parameters: Map<String, Any?>): Event =
        Event(eventType, (annotation?.let { listingProperties(it) } ?: emptyMap()) + parameters)

    @JvmStatic
    fun create(eventType: String): Event = Event(eventType, emptyMap())

    @JvmStatic
    fun create(eventType: String, key: String, value: Any?): Event = Event(eventType, mapOf(key to value))

    /**
     * An event about a search: the search's title and category come first, then key and value.
     */
    @JvmStatic
    fun createWithCriteria(eventType: String, criteria: com.aldevex.FilterCriteria, key: String, value: Any?): Event =
        Event(eventType, mapOf("search_title" to criteria.searchTitle, "search_category" to criteria.searchCategory, key to value))
}
