/*
 * Handles a CreateContactForMatrixMutation response obtained elsewhere. If a payload is present,
 * it goes to checkResult with the contact and sync fragments plus the errors; otherwise loading is
 * switched off.
 */
package com.aldevex.contacts.vm

import com.apollographql.apollo.api.Response
import com.aldevex.CreateContactForMatrixMutation
import com.aldevex.util.loading.Loading

internal class ContactDetailViewModelCreateMlsContactMatrixResult constructor(
    private val viewModel: ContactDetailViewModel,
    private val response: Response<CreateContactForMatrixMutation.Data>
) {

    suspend fun run() {
        val data: CreateContactForMatrixMutation.Data? = response.data
        val createContact = data?.createContact
        if (createContact != null) {
            viewModel.checkResult(createContact.contact?.fragments?.agentContactDetail, createContact.syncResult?.fragments?.contactSyncResult, response.errors)
        } else {
            // Only the loading flag is reset here, and response.errors is not read when the
            // payload is missing.
            viewModel.loadingElement.setLoadingStatus("update_contact", Loading(false))
        }
    }
}
