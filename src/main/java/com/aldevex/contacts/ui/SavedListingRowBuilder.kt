/*
 * Builds one text-and-count Epoxy row on each call and adds it to the given controller. The row
 * shows a localized category name and the number of listings, and a click opens the map through a
 * SavedListingMapHandler.
 */
package com.aldevex.contacts.ui

import com.airbnb.epoxy.EpoxyController
import kotlin.random.Random
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.ui.adapters.ItemHandlers
import com.aldevex.ui.epoxy.ComponentTextCountModel
import com.aldevex.ui.epoxy.TextCountItem
import dev.jaldalix.ktx.toLiveData

internal class SavedListingRowBuilder(
    val outer: ContactDetailItemsBuilder,
    private val controller: EpoxyController
) : (Int, AgentContactDetail.SavedListing?) -> Unit {

    override fun invoke(nameRes: Int, listing: AgentContactDetail.SavedListing?) {
        with(ComponentTextCountModel()) {
            val name = outer.fragment.getString(nameRes)
            // A new random id is drawn on each call, so the row gets a different model id each
            // time it is built.
            id(Random.Default.nextLong())
            // The count is "0" when the listing or its list is null; otherwise it is the raw list
            // size, null entries included, so three entries show "3".
            obj(
                TextCountItem(
                    name.toLiveData(),
                    if (listing == null) "0".toLiveData() else listing.listings?.size?.toString()
                        ?.toLiveData()
                            ?: "0".toLiveData()
                )
            )
            handler(ItemHandlers(SavedListingMapHandler(name, this@SavedListingRowBuilder, nameRes, listing)))
            lifecycleOwner(outer.lifecycleOwner)
            addTo(controller)
        }
    }
}
