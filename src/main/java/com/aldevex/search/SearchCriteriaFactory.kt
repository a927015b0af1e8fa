/*
 * Builds FilterCriteria for the searches the app runs without user-entered filters, each as a list
 * search rather than a map search. Favorites and hidden homes share listCriteria, which clears the
 * fields and sets one boolean flag. Listing and cart criteria start from buildSearchCriteria, and
 * agent criteria carry the agent's id. create restores criteria saved as JSON.
 */
package com.aldevex.search

import com.aldevex.FilterCriteria
import com.aldevex.apis.MraCartInfo
import com.aldevex.models.RosterAgent
import com.aldevex.util.buildSearchCriteria
import timber.log.Timber

/**
 * The criteria of the app's fixed searches: favorites, hidden homes, a cart or a set of listings,
 * an agent's listings, or criteria kept as JSON.
 */
object SearchCriteriaFactory {

    /**
     * Criteria kept as JSON (FilterCriteria.toJson); null when it does not parse.
     */
    @JvmStatic
    fun create(json: String?): FilterCriteria? = try {
        // A null json returns null without parsing. Any exception from fromJson is logged together
        // with the text and also gives null.
        json?.let { FilterCriteria.fromJson(it) }
    } catch (e: Exception) {
        Timber.w(e, "Criteria do not parse: %s", json)
        null
    }

    @JvmStatic
    fun getFavoritesCriteria(): FilterCriteria = listCriteria("Favorites", PropertyField.FAVORITE)

    @JvmStatic
    fun getHiddenHomesCriteria(): FilterCriteria = listCriteria("Hidden Homes", PropertyField.HIDDEN_LISTING)

    private fun listCriteria(title: String, field: PropertyField): FilterCriteria = FilterCriteria().apply {
        // The flag is set last, after removeAllFields, so clearing the fields can't drop it.
        removeAllFields()
        searchCategory = title
        searchTitle = title
        isMapSearchMode = false
        locationSearchType = HomeOptions.SearchType.LIST
        searchResultsSize = FilterCriteria.UNLIMITED_SEARCH_RESULTS_COUNT
        setBooleanValue(field, true)
    }

    /**
     * The listings of these ids, under the title.
     */
    @JvmStatic
    fun createListingCriteria(title: String?, listingIds: List<String>): FilterCriteria =
        buildSearchCriteria(title, listingIds).apply { locationSearchType = HomeOptions.SearchType.LIST }

    /**
     * Without cartInfo, no savedSearchId is set.
     */
    @JvmStatic
    fun createCartCriteria(title: String?, listingIds: List<String>): FilterCriteria = createListingCriteria(title, listingIds)

    /**
     * A saved search's or auto email's listings, kept with the id of the search they come from.
     */
    @JvmStatic
    fun createCartCriteria(title: String?, listingIds: List<String>, cartInfo: MraCartInfo): FilterCriteria =
        createListingCriteria(title, listingIds).apply { savedSearchId = cartInfo.id }

    @JvmStatic
    fun createAgentListingsCriteria(agent: RosterAgent): FilterCriteria = FilterCriteria().apply {
        removeAllFields()
        searchCategory = "Agent's Listings"
        searchTitle = agent.name
        this.agent = agent.agentId
        isMapSearchMode = false
        locationSearchType = HomeOptions.SearchType.LIST
        // Keyed by a string rather than a PropertyField, using the other overload of
        // setBooleanValue.
        setBooleanValue("all_with_search", true)
    }
}
