/*
 * Click callback for a saved-listing category row that reaches the fragment through the row
 * builder that created it and opens the map with the listing's uids.
 */
package com.aldevex.contacts.ui

import android.view.View
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.ui.epoxy.TextCountItem
import com.aldevex.util.openSearchResultsMap

internal class SavedListingMapHandler(
    private val name: String,
    private val parent: SavedListingRowBuilder,
    private val nameRes: Int,
    private val listing: AgentContactDetail.SavedListing?
) : (View, TextCountItem) -> Unit {

    override fun invoke(view: View, textCountItem: TextCountItem) {
        // A null listing or list gives an empty uid list, and the name is lowercased, so "X" and
        // "Favorites" give "X's favorites".
        openSearchResultsMap(parent.outer.fragment,
            listing?.listings?.mapNotNull { it?.uid }.orEmpty(),
            searchCategory = "${parent.outer.fragment.viewModel.getDisplayName().value}'s ${name.lowercase()}"
        )
    }
}
