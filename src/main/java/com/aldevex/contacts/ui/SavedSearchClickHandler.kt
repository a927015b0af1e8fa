package com.aldevex.contacts.ui

import android.view.View
import com.airbnb.epoxy.n
import com.aldevex.fragment.AgentContactDetail
import com.aldevex.ui.epoxy.TextIconItem
import com.aldevex.util.openSavedSearchMap

internal class SavedSearchClickHandler(
    private val savedSearch: AgentContactDetail.SavedSearch2,
    private val outer: ContactDetailListLambda,
    private val controller: n
) : (View, TextIconItem) -> Unit {

    override fun invoke(view: View, listing: TextIconItem) {

        // A search without a refId makes the tap do nothing.
        savedSearch.refId?.let { outer.fragment.openSavedSearchMap(it, savedSearch.name) }
    }
}
