package com.aldevex.analytics

import com.aldevex.BaseApplication
import com.aldevex.config.AppConfig
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import timber.log.Timber

/**
 * The app's analytics. Every event is logged; named events also go to Segment when a write key is
 * configured (setting "mraSegmentWriteKey").
 */
object HsAnalytics {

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
        segment?.track(event.name, Properties().apply { event.properties.forEach { (key, value) -> putValue(key, value) } })
    }

    /**
     * A category / action event with its label, and optionally a value and properties.
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(event: AnalyticEvent, label: String?, value: String? = null, properties: Map<String, String> = emptyMap()) {
        Timber.i("Analytics: %s / %s / %s %s %s", event.category, event.action, label, value ?: "", properties)
    }
}
