/*
 * Sets loading states for the MLS saved-search fetch, all under the one "contact_saved_search"
 * key, so each call replaces the status set before it.
 */
package com.aldevex.contacts.ui

import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.UserMessage
import com.aldevex.util.openSearchResultsMap

internal fun SavedSearchClickHandler.markSaving() {
    outer.fragment.viewModel.getLoadingElement().setLoadingStatus("contact_saved_search", Loading(true))
}

internal fun SavedSearchClickHandler.markSaved(uids: List<String>?) {
    // Loading is cleared before the map opens, and null uids open an empty map.
    outer.fragment.viewModel.getLoadingElement().setLoadingStatus("contact_saved_search", Loading(false))
    openSearchResultsMap(outer.fragment,
        uids.orEmpty(),
        searchCategory = "${outer.fragment.viewModel.getDisplayName().value}'s ${savedSearch.name}"
    )
}

internal fun SavedSearchClickHandler.markFailed(e: Exception) {
    outer.fragment.viewModel.getLoadingElement().setLoadingStatus("contact_saved_search",
        ErrorStatus(e, UserMessage.GENERIC_ERROR))
}
