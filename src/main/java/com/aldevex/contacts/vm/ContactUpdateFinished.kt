/*
 * Handles a finished create-contact mutation response by handing the returned contact fragment and
 * any GraphQL errors to the view model's checkResult.
 */
package com.aldevex.contacts.vm

import com.apollographql.apollo.api.Response
import com.aldevex.CreateContactMutation
import com.aldevex.util.loading.Loading

class ContactUpdateFinished(
    private val bound: Any?,
    private val viewModel: ContactDetailViewModel,
    private val response: Response<CreateContactMutation.Data>
) {
    fun run() {
        val contact = response.data?.createContact
        if (contact != null) {
            // This can still be null when the payload has no contact, and checkResult receives it
            // unchanged.
            val updatedContact = contact.contact?.fragments?.agentContactDetail
            viewModel.checkResult(updatedContact, null, response.errors)
        } else {
            // When no createContact payload comes back, the update_contact loading entry is
            // switched off here.
            viewModel.loadingElement.setLoadingStatus(
                "update_contact",
                Loading(false)
            )
        }
    }
}
