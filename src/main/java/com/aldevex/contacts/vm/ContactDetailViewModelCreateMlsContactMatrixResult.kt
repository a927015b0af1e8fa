package com.aldevex.contacts.vm

import com.apollographql.apollo.api.k
import com.aldevex.CreateContactForMatrixMutation
import com.aldevex.util.loading.Loading

/**
 * Handles a Matrix response the caller already fetched. There is no exception handling or
 * dispatcher switch here.
 */
internal class ContactDetailViewModelCreateMlsContactMatrixResult constructor(
    private val viewModel: ContactDetailViewModel,
    private val response: k<CreateContactForMatrixMutation.Data>
) {

    suspend fun run() {
        val data: CreateContactForMatrixMutation.Data? = response.d()
        val createContact = data?.createContact
        if (createContact != null) {
            ContactDetailViewModel.handleSyncResult(viewModel, createContact.contact?.fragments?.agentContactDetail, createContact.syncResult?.fragments?.contactSyncResult, response.e())
        } else {
            // Without createContact, handleSyncResult is skipped, so the loading flag is cleared
            // here.
            viewModel.loadingElement.update("update_contact", Loading(false))
        }
    }
}
