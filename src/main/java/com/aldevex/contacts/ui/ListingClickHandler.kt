/*
 * Click callback for a saved-listing row that opens the search results map with that listing's
 * uids.
 */
package com.aldevex.contacts.ui

import android.view.View
import com.airbnb.epoxy.EpoxyController
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.ui.epoxy.TextCountItem
import com.aldevex.util.openSearchResultsMap

internal class ListingClickHandler(
    private val listing: AgentContactDetail.SavedListing,
    private val outer: ContactDetailItemsBuilder,
    private val controller: EpoxyController
) : (View, TextCountItem) -> Unit {

    override fun invoke(view: View, textCountItem: TextCountItem) {
        // Null entries, null uids and a null list all reduce to an empty or shorter uid list;
        // display name "X" and listing "Favorites" give the title "X's Favorites".
        openSearchResultsMap(outer.fragment,
            listing.listings?.mapNotNull { it?.uid }.orEmpty(), searchCategory = "${outer.fragment.viewModel.getDisplayName().value}'s ${listing.name}"
        )
    }
}
