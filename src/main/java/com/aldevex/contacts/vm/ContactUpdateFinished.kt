package com.aldevex.contacts.vm

import com.apollographql.apollo.api.k
import com.aldevex.CreateContactMutation
import com.aldevex.util.loading.Loading

class ContactUpdateFinished(
    private val bound: Any?,
    private val viewModel: ContactDetailViewModel,
    private val response: k<CreateContactMutation.Data>
) {
    fun run() {
        val contact = response.d()?.createContact2
        // Only the no-contact path clears update_contact here; otherwise the fragment, which can
        // still be null, goes to handleSyncResult.
        if (contact != null) {
            val updatedContact = contact.contact?.fragments?.agentContactDetail
            viewModel.handleSyncResult(updatedContact, null, response.e())
        } else {
            viewModel.loadingElement.put(
                "update_contact",
                Loading(false)
            )
        }
    }
}
