package com.aldevex.contacts.vm

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.k
import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.CreateContactMutation
import com.aldevex.type.CreateContactInput
import com.aldevex.util.loading.Loading
import j.a.a
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates a contact through CreateContactMutation and shows the "update_contact" loading state
 * while the request runs.
 */
internal class ContactDetailViewModelCreateHsContact constructor(private val viewModel: ContactDetailViewModel, private val contact: CreateContactInput) {

    suspend fun run() {
        try {
            // The loading element is only touched on the main dispatcher, both here and when the
            // result is handled.
            withContext(Dispatchers.Main) {
                with(this) {
                    viewModel.loadingElement.update(
                        "update_contact",
                        Loading(true)
                    )
                }
            }
            // Timing starts after the loading update, so the logged duration covers the mutation
            // round trip only.
            val createContactsStartTime = System.currentTimeMillis()
            val apolloCall: ApolloCall<CreateContactMutation.Data> =
                viewModel.client.mutate(
                    CreateContactMutation(
                        contact
                    )
                )
            val response: k<CreateContactMutation.Data> =
                apolloCall.toDeferred()
                    .await()
            val createContactsTime: Long = System.currentTimeMillis() - createContactsStartTime
            a.g("Create Contact Time: $createContactsTime")

            withContext(Dispatchers.Main) {
                with(this) {
                    val data: CreateContactMutation.Data? = response.d()
                    val createContact = data?.createContact
                    if (createContact != null) {
                        ContactDetailViewModel.handleSyncResult(this@ContactDetailViewModelCreateHsContact.viewModel, createContact.contact?.fragments?.agentContactDetail, createContact.syncResult?.fragments?.contactSyncResult, response.e())
                    } else {
                        // With no createContact in the response, handleSyncResult is not called,
                        // so the loading flag is cleared here instead.
                        viewModel.loadingElement.update("update_contact", Loading(false))
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions from the request or the result handling are logged and not rethrown.
            a.e(e)
        }
    }
}
