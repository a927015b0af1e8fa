package com.aldevex.contacts.ui

import android.view.View
import com.airbnb.epoxy.n
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.ui.epoxy.TextCountItem
import com.aldevex.util.openSearchResultsMap

internal class ListingClickHandler(
    private val listing: AgentContactDetail.SavedListing,
    private val outer: ContactDetailListLambda,
    private val controller: n
) : (View, TextCountItem) -> Unit {

    override fun invoke(view: View, textCountItem: TextCountItem) {
        // The listing here is non-null, and its own name goes into the title unchanged, e.g.
        // "<displayName>'s <listing name>".
        outer.fragment.openSearchResultsMap(
            listing.listings?.mapNotNull { it?.uid }.orEmpty(), title = "${outer.fragment.viewModel.displayName}'s ${listing.name}"
        )
    }
}
