package com.aldevex.contacts.ui

import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.UserMessage
import com.aldevex.util.openSearchResultsMap

/**
 * All three share the "contact_saved_search" key, so each status replaces the previous one.
 */
internal fun SavedSearchSaveLambda.markSaving() {
    outer.outer.fragment.viewModel.loadingStatuses()["contact_saved_search"] = Loading(true)
}

internal fun SavedSearchSaveLambda.markSaved(uids: List<String>?) {
    outer.outer.fragment.viewModel.loadingStatuses()["contact_saved_search"] = Loading(false)
    // Loading is cleared before the map opens. Null uids open an empty results map.
    outer.outer.fragment.openSearchResultsMap(
        uids.orEmpty(),
        title = "${outer.outer.fragment.viewModel.displayName}'s ${outer.savedSearch.name}"
    )
}

internal fun SavedSearchSaveLambda.markFailed(e: Exception) {
    outer.outer.fragment.viewModel.loadingStatuses()["contact_saved_search"] =
        ErrorStatus(e, UserMessage.GENERIC_ERROR)
}
