/*
 * Paged adapter that shows AgentContact items in the list_contact_row layout, using
 * AgentContactDiffCallback and the given handler and lifecycle owner.
 */
package com.aldevex.contacts.list

import androidx.lifecycle.LifecycleOwner
import com.aldevex.LayoutResources
import com.aldevex.fragment.AgentContact
import com.aldevex.ui.adapters.ItemHandlers
import com.aldevex.ui.adapters.PagedItemAdapter

class ContactListAdapter(
    handler: ItemHandlers<AgentContact>,
    lifecycleOwner: LifecycleOwner
) : PagedItemAdapter<AgentContact>(
    handler,
    lifecycleOwner,
    AgentContactDiffCallback
) {

    override fun getLayoutId(position: Int): Int {
        return LayoutResources.list_contact_row
    }

}
