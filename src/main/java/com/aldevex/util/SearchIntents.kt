/*
 * Turns property UIDs, MLS numbers or a saved search id into a FilterCriteria, then starts the map
 * activity from MapProvider with it under the filter_criteria extra. The build functions clear all
 * fields first, switch map search mode off and set the all_with_search flag, so the map opens on
 * just the given listings. openListingDetailsByMlsNumber works differently: it registers a
 * callback on the search manager, searches for one MLS number, and on the first result sends
 * analytics and opens ListingDetailsActivity. Its completion, no-result, too-many and error paths
 * then clear the callback.
 */
package com.aldevex.util

import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.StringResources2
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEventFactory
import com.aldevex.analytics.HsAnalytics
import com.aldevex.maps.MapProvider
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.SearchCallback
import dev.jaldalix.ktx.replaceWith
import timber.log.Timber

/**
 * Build a FilterCriteria searching the given property UIDs or MLS numbers.
 */
fun buildSearchCriteria(
    searchCategory: String?, 
    propertyUids: List<String>? = null, 
    mlsNumbers: List<String>? = null
): FilterCriteria {
    return FilterCriteria().apply {
        // removeAllFields runs first so that only the fields set below take part in the search.
        removeAllFields()
        // A null category leaves searchCategory and searchTitle untouched; any non-null one, even
        // an empty string, sets both.
        searchCategory?.let { 
            this.searchCategory = it
            this.searchTitle = it 
        }
        isMapSearchMode = false
        
        // A null list skips this step, so the criteria's list keeps whatever removeAllFields left.
        propertyUids?.let { 
             this.propertyUids.replaceWith(it)
        }
        mlsNumbers?.let { 
             this.mlsNumbers.replaceWith(it)
        }
        
        setBooleanValue("all_with_search", true)

        // Example: propertyUids of size 3 gives 3 even when mlsNumbers is also set; null
        // propertyUids with 2 MLS numbers gives 2; both null gives 0. An empty but non-null
        // propertyUids gives 0 and does not fall through to mlsNumbers.
        searchResultsSize = propertyUids?.size ?: mlsNumbers?.size ?: 0
    }
}

/**
 * Build a FilterCriteria from a saved search.
 */
fun buildSavedSearchCriteria(searchCategory: String?, savedSearchId: String): FilterCriteria {
    return FilterCriteria().apply {
        removeAllFields()
        searchCategory?.let { 
             this.searchCategory = it
             this.searchTitle = it
        }
        isMapSearchMode = false
        // No UIDs or MLS numbers are set here and searchResultsSize is left as removeAllFields
        // left it.
        this.savedSearchId = savedSearchId
        setBooleanValue("all_with_search", true)
    }
}

/**
 * Open the map with the given criteria.
 */
fun openMap(fragment: Fragment, criteria: FilterCriteria) {
    // The criteria is passed as given; unlike openSearchResultsMap, no mapShowing extra is added.
    val intent = Intent(fragment.context, MapProvider.getMapActivityClass())
    intent.putExtra("filter_criteria", criteria)
    fragment.startActivity(intent)
}

/**
 * Open the map showing the given search results, or show a toast when there are none.
 */
fun openSearchResultsMap(
    fragment: Fragment,
    propertyUids: List<String>? = null,
    mlsNumbers: List<String>? = null,
    searchCategory: String?,
    mapShowing: Boolean = true
) {
    // The toast shows only when both lists are null or empty; an entry in either list opens the
    // map.
    if ((propertyUids.isNullOrEmpty() && mlsNumbers.isNullOrEmpty())) {
        Toast.makeText(fragment.context, fragment.getString(StringResources2.no_properties_match), Toast.LENGTH_SHORT).show()
        return
    }
    val criteria = buildSearchCriteria(searchCategory, propertyUids, mlsNumbers)
    val intent = Intent(fragment.context, MapProvider.getMapActivityClass())
    intent.putExtra("filter_criteria", criteria)
    // Sent under the mapShowing key; it defaults to true.
    intent.putExtra("mapShowing", mapShowing)
    fragment.startActivity(intent)
}

/**
 * Open the map with saved search criteria.
 */
fun openSavedSearchMap(fragment: Fragment, savedSearchId: String, searchCategory: String?) {
    val criteria = buildSavedSearchCriteria(searchCategory, savedSearchId)
    val intent = Intent(fragment.context, MapProvider.getMapActivityClass())
    intent.putExtra("filter_criteria", criteria)
    fragment.startActivity(intent)
}

/**
 * Open the listing details by MLS number.
 */
fun openListingDetailsByMlsNumber(
    fragment: Fragment,
    mlsNumber: String,
    mlsId: Int,
    hsAnalyticSourceLabel: String,
    segmentSourceValue: String,
    feedEventId: String?
) {
    // The callback is registered before search is called, so results cannot arrive before a
    // listener is in place.
    val searchManager = BaseApplication.getSearchManager()
    searchManager.setCallback(object : SearchCallback {
        // Results pass through unfiltered.
        override fun filterResults(
            filterCriteria: FilterCriteria,
            propertyList: List<HomeAnnotation>,
            totalListings: Int
        ): List<HomeAnnotation> = propertyList

        override fun onSearchComplete(
            filterCriteria: FilterCriteria,
            propertyList: List<HomeAnnotation>,
            totalListings: Int
        ) {
            // Only the first listing is used; an empty list opens nothing but still reaches the
            // callback reset below.
            propertyList.firstOrNull()?.let { annotation ->
                val properties = mutableMapOf<String, String>()
                // feed_event_id is added only when feedEventId is non-null.
                feedEventId?.let { properties["feed_event_id"] = it }
                HsAnalytics.trackEvent(
                    AnalyticEvent.LDP___OPEN_LDP,
                    hsAnalyticSourceLabel,
                    "ViewListingDetails",
                    properties,
                    annotation
                )

                // source is added after trackEvent has run, and it is sent with the Connect LDP
                // Opened event.
                properties["source"] = segmentSourceValue
                HsAnalytics.sendEvent(
                    AnalyticsEventFactory.createEvent("Connect LDP Opened", annotation, properties)
                )

                // Analytics are sent even when the fragment is no longer attached; only the launch
                // is skipped, because startActivity on a fragment not added to an activity throws.
                if (!fragment.isAdded) return@let
                val intent = Intent(fragment.context, ListingDetailsActivity::class.java)
                intent.putExtra("com.aldevex.ANNOTATION", annotation)
                fragment.startActivity(intent)
            }
            // This runs whether or not a listing was found, so the callback is never left
            // registered after the search completes.
            searchManager.setCallback(null)
        }

        override fun onNoResults(filterCriteria: FilterCriteria?) {
            searchManager.setCallback(null)
        }

        override fun onTooManyResults(filterCriteria: FilterCriteria) {
            // A lookup by one MLS number is expected to match at most one listing.
            Timber.w("Too many properties returned (only one should have)")
            searchManager.setCallback(null)
        }

        override fun onSearchError(filterCriteria: FilterCriteria?, e: Exception) {
            Timber.e(e, "Error during property search for mls property number $mlsNumber")
            searchManager.setCallback(null)
        }
    })

    // mlsId is set after buildSearchCriteria so that its removeAllFields call does not clear it;
    // the empty category is non-null and so becomes both the category and the title.
    val filterCriteria = buildSearchCriteria("", null, listOf(mlsNumber)).apply {
        this.mlsId = mlsId
    }
    searchManager.search(filterCriteria)
}
