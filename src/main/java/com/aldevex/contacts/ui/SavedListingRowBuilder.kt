package com.aldevex.contacts.ui

import com.airbnb.epoxy.n
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.ui.adapters.ItemHandlers
import com.aldevex.ui.epoxy.ComponentTextCountModel
import com.aldevex.ui.epoxy.TextCountItem
import dev.jaldalix.ktx.toLiveData

internal class SavedListingRowBuilder(
    val outer: ContactDetailListLambda,
    private val controller: n
) : (Int, AgentContactDetail.SavedListing?) -> Unit {

    override fun invoke(nameRes: Int, listing: AgentContactDetail.SavedListing?) {
        with(ComponentTextCountModel()) {
            val name = outer.fragment.getString(nameRes)
            id(kotlin.random.d.b_4.l())
            // The count is "0" when the listing or its list is null. Otherwise it is the list
            // size, with null entries counted.
            item(
                TextCountItem(
                    name.toLiveData(),
                    if (listing == null) "0".toLiveData() else listing.listings?.size?.toString()
                        ?.toLiveData()
                            ?: "0".toLiveData()
                )
            )
            onClick(ItemHandlers(SavedListingMapHandler(name, this@SavedListingRowBuilder, nameRes, listing)))
            // Lets the model's LiveData texts follow the screen's lifecycle.
            lifecycleOwner(outer.lifecycleOwner)
            addTo(controller)
        }
    }
}
