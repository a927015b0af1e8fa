package com.aldevex.util

import com.aldevex.FilterCriteria
import com.aldevex.config.AppConfig
import com.aldevex.models.SavedSearch
import java.util.Collections

object SavedSearchUtil {

    /**
     * @param criteria search (list) criteria used for current search / navigation
     * @return computed value whether criteria would be saved as a custom search
     */
    @JvmStatic
    fun isCustomSearch(criteria: FilterCriteria): Boolean {
        // A search is custom only when it comes from no saved search, default, favorites, hidden
        // listings, specific listings or the two listing categories. The category comparison is
        // exact and case sensitive.
        return !criteria.isHomeSpotterSavedSearch &&
                criteria.savedSearchId.isNullOrEmpty() &&
                !criteria.isDefaultCriteria() &&
                !criteria.isFavoritesOnly &&
                !criteria.isHiddenListingsOnly &&
                criteria.propertyUids.isEmpty() &&
                "Agent's Listings" != criteria.searchCategory &&
                "My Listings" != criteria.searchCategory
    }

    /**
     * @return the url that the saved searches list belongs to, or null if not available
     */
    @JvmStatic
    val savedSearchListUrl: String?
        get() {
            val config = AppConfig.getInstance()
            val info = config.getBundle("mraSavedSearchInfo")
            // If the mraSavedSearchInfo bundle exists, its listUrl is used even when null. The
            // base URL is used only when there is no bundle.
            return if (info != null) info.getString("listUrl") else config.getString(
                    "mraSavedSearchListBaseUrl")
        }

    /**
     * @return whether the saved searches info provides a list url
     */
    @JvmStatic
    val hasSavedSearchList: Boolean
        get() {
            val info = AppConfig.getInstance().getBundle("mraSavedSearchInfo")
            // Unlike savedSearchListUrl, this ignores the mraSavedSearchListBaseUrl fallback.
            return info != null && !info.getString("listUrl").isNullOrEmpty()
        }

    /**
     * @return whether the favorites saved searches button is enabled and a list base url is set
     */
    val hasFavoritesSavedSearchesButton: Boolean
        get() {
            val config = AppConfig.getInstance()
            return config.getBoolean("mraFavoritesSavedSearchesButton") &&
                    !config.getString("mraSavedSearchListBaseUrl").isNullOrEmpty()
        }

    /**
     * @return whether saved searches lists entries need to be shown
     */
    @JvmStatic
    fun shouldShowSavedSearches(): Boolean {
        return hasFavoritesSavedSearchesButton || hasSavedSearchList
    }

    /**
     * Sorts saved searches by their lowercased names; a null name sorts as an empty string.
     */
    @JvmStatic
    fun sortSavedSearches(savedSearchList: List<SavedSearch>) {
        // Sorts in place, so the list must be mutable at runtime. Lowercasing uses the default
        // locale.
        Collections.sort(savedSearchList) { search1, search2 ->
            (search1.name?.toLowerCase() ?: "").compareTo(
                    search2.name?.toLowerCase() ?: "")
        }
    }
}
