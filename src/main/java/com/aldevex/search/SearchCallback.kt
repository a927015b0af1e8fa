/*
 * Implementers must supply filterResults, onSearchComplete and onSearchError. The other calls do
 * nothing by default.
 */
package com.aldevex.search

import com.aldevex.FilterCriteria

/**
 * Hears how a property search goes. filterResults runs on the search's worker thread before the
 * results are delivered; the other calls come on the main thread. Java implementers see plain
 * List<HomeAnnotation> parameters.
 */
@JvmSuppressWildcards
interface SearchCallback {

    fun onSearchStarted(filterCriteria: FilterCriteria?) {}

    /**
     * Must return the list to pass on. Returning propertyList unchanged keeps every result.
     */
    fun filterResults(filterCriteria: FilterCriteria, propertyList: List<HomeAnnotation>, totalListings: Int): List<HomeAnnotation>

    /**
     * HomeSearchManager calls this only for a non-empty list that is within the criteria's cap.
     */
    fun onSearchComplete(filterCriteria: FilterCriteria, propertyList: List<HomeAnnotation>, totalListings: Int)

    fun onNoResults(filterCriteria: FilterCriteria?) {}

    fun onTooManyResults(filterCriteria: FilterCriteria) {}

    fun onSearchCancelled(filterCriteria: FilterCriteria?) {}

    fun onSearchError(filterCriteria: FilterCriteria?, e: Exception)
}
