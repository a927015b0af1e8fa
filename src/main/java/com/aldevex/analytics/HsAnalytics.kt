/*
 * Funnels all app analytics into two outlets: every call writes a Timber info line, and most then
 * send the same data through the Segment client. The many wrappers all end in sendEvent, a
 * logEvent, or one of the trackEvent overloads. Category and action events reach Segment as a
 * track named "category action". The client stays null without a write key, which makes every
 * Segment call do nothing while logging goes on. Identity flows through identifyUser,
 * updateUserProperties and reset, which read the user from appPreferences.
 */
package com.aldevex.analytics

import com.aldevex.BaseApplication
import com.aldevex.config.AppConfig
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import timber.log.Timber

/**
 * The app's analytics. Every event is logged; named events also go to Segment when a write key is
 * configured (setting "mraSegmentWriteKey").
 */
object HsAnalytics {

    /**
     * Built once, on first access, with the application context; a missing or blank key leaves it
     * null for the life of the process.
     */
    private val segment: Analytics? by lazy {
        AppConfig.getInstance().getString("mraSegmentWriteKey")?.takeIf { it.isNotBlank() }?.let {
            Analytics.Builder(BaseApplication.app, it).build()
        }
    }

    /**
     * A named event with its properties.
     */
    @JvmStatic
    fun sendEvent(event: AnalyticsEventFactory.Event) {
        Timber.i("Analytics: %s %s", event.name, event.properties)
        // Each property is copied into Segment's Properties as it is, null values included.
        segment?.track(event.name, Properties().apply { event.properties.forEach { (key, value) -> putValue(key, value) } })
    }

    /**
     * A category / action event with its label, and optionally a value and properties.
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(event: AnalyticEvent, label: String?, value: String? = null, properties: Map<String, String> = emptyMap(), annotation: com.aldevex.search.HomeAnnotation? = null) {
        // Only written to the log: this overload makes no Segment call, so wrappers that end here,
        // such as trackMenuEvent, never reach Segment.
        Timber.i("Analytics: %s / %s / %s %s %s %s", event.category, event.action, label, value ?: "", properties, annotation?.listingKey ?: "")
    }

    /**
     * A category / action event given by name, with an optional label.
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(category: String, action: String, label: String? = null) {
        Timber.i("Analytics: %s / %s / %s", category, action, label)
        // The track name joins category and action with a space, so "Menu" and "Share" become
        // "Menu Share".
        segment?.track("$category $action", Properties().apply { if (label != null) putValue("label", label) })
    }

    /**
     * A named event with optional properties.
     */
    @JvmStatic
    fun logEvent(name: String, properties: Map<String, Any?>?) {
        Timber.i("Analytics: %s %s", name, properties)
        // A null properties map sends the event with no properties.
        segment?.track(name, Properties().apply { properties?.forEach { (key, value) -> putValue(key, value) } })
    }

    /**
     * A screen the user opened.
     */
    @JvmStatic
    fun trackScreenView(activity: android.app.Activity, screenName: String) {
        Timber.i("Analytics: screen %s", screenName)
        segment?.screen(screenName)
    }

    /**
     * A named event (AnalyticsEventFactory).
     */
    @JvmStatic
    fun track(event: AnalyticsEventFactory.Event) = sendEvent(event)

    @JvmStatic
    fun trackEvent(event: AnalyticsEventFactory.Event) = sendEvent(event)

    @JvmStatic
    fun trackScreen(activity: android.app.Activity, screenName: String) = trackScreenView(activity, screenName)

    /**
     * A category / action event with its label, value, more properties and the listing it is about.
     */
    @JvmStatic
    @JvmOverloads
    fun logEvent(category: String, action: String, label: String? = null, value: String? = null, properties: Map<String, Any?>? = null, annotation: com.aldevex.search.HomeAnnotation? = null) {
        Timber.i("Analytics: %s / %s / %s %s %s %s", category, action, label, value ?: "", properties ?: "", annotation?.listingKey ?: "")
        // Properties go in as label, value, the caller's map, then listing_key, and each put
        // replaces an earlier one with that key. A properties map holding "label" overrides the
        // label, and an annotation overrides any listing_key in the map.
        segment?.track("$category $action", Properties().apply {
            if (label != null) putValue("label", label)
            if (value != null) putValue("value", value)
            properties?.forEach { (key, v) -> putValue(key, v) }
            if (annotation != null) putValue("listing_key", annotation.listingKey)
        })
    }

    @JvmStatic
    fun trackEvent(category: String, action: String, label: String?, value: String?, properties: Map<String, Any?>?, annotation: com.aldevex.search.HomeAnnotation?) =
        logEvent(category, action, label, value, properties, annotation)

    @JvmStatic
    fun trackListingEvent(category: String, action: String, label: String?, value: String?, properties: Map<String, Any?>?, annotation: com.aldevex.search.HomeAnnotation?) =
        logEvent(category, action, label, value, properties, annotation)

    @JvmStatic
    fun logLabeledEvent(category: String, action: String, label: String?) = trackEvent(category, action, label)

    /**
     * A category / action event about the agent in properties, also sent under its own name.
     */
    @JvmStatic
    fun logNamedEvent(category: String, action: String, properties: Map<String, Any?>?, name: String) =
        logEvent(category, action, null, name, properties)

    @JvmStatic
    fun logEventWithAttributes(category: String, action: String, label: String?, name: String, attributes: Map<String, Any?>?) =
        logEvent(category, action, label, name, attributes)

    @JvmStatic
    fun logEventWithDetail(category: String, action: String, detail: String?) = logEvent(category, action, detail)

    @JvmStatic
    fun trackEventWithLabel(category: String, action: String, label: String?) = trackEvent(category, action, label)

    /**
     * A category / action event about agent branding, also sent under its own name.
     */
    @JvmStatic
    fun trackBrandingEvent(category: String, action: String, label: String?, name: String) = logEvent(category, action, label, name)

    /**
     * Something shared (a listing, the app), with the listing it is about.
     */
    @JvmStatic
    fun trackShare(category: String, action: String, label: String?, value: String?, properties: Map<String, Any?>?, annotation: com.aldevex.search.HomeAnnotation?) =
        logEvent(category, action, label, value, properties, annotation)

    /**
     * A menu entry the user took.
     */
    @JvmStatic
    fun trackMenuEvent(event: AnalyticEvent, label: String?, value: String?, properties: Map<String, String>) =
        trackEvent(event, label, value, properties)

    /**
     * An event about a link of an outside integration (a web page, an attachment).
     */
    @JvmStatic
    fun trackIntegration(category: String, action: String, url: String?) = trackEvent(category, action, url)

    /**
     * Starts the logged-in user's session: the events that follow belong to the user.
     */
    @JvmStatic
    fun startUserSession() {
        // Sent as a named event with no properties, through the same logging and Segment path as
        // any other event.
        sendEvent(AnalyticsEventFactory.createEvent("User Session Started"))
    }

    /**
     * Ties what follows to the logged-in user ("uuid" in appPreferences).
     */
    @JvmStatic
    fun identifyUser() {
        // Without a stored uuid nothing is identified.
        BaseApplication.appPreferences.getString("uuid", null)?.let { segment?.identify(it) }
    }

    /**
     * Sends the logged-in user's name, email and role.
     */
    @JvmStatic
    fun updateUserProperties() {
        val prefs = BaseApplication.appPreferences
        // Each preference missing from appPreferences goes as a null trait.
        segment?.identify(Traits().putName(prefs.getString("fullName", null)).putEmail(prefs.getString("email", null))
            .putValue("role", prefs.getString("role", null)))
    }

    /**
     * Sends the session's role (the search context chosen) with the session.
     */
    @JvmStatic
    fun updateSessionProperties() {
        val role = BaseApplication.appPreferences.getString("role", null)
        Timber.i("Analytics session: role %s", role)
        // The role is both logged and sent as a "Session Updated" event, and is null when no role
        // is stored.
        segment?.track("Session Updated", Properties().putValue("role", role))
    }

    /**
     * Sends events again (after a reset).
     */
    @JvmStatic
    fun startTracking() {
        // Clears Segment's opt-out, so tracking resumes.
        segment?.optOut(false)
    }

    /**
     * Forgets the logged-out user: later events are anonymous.
     */
    @JvmStatic
    fun reset() {
        // Segment's reset clears the identified user and its traits on this device.
        segment?.reset()
    }
}
