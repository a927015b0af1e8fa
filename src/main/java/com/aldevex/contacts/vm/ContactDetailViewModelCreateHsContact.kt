/*
 * Sends a CreateContactMutation for the given input through the view model's Apollo client and
 * reports progress through the view model's "update_contact" loading key. Loading is switched on
 * on the main thread, the mutation is awaited on the caller's dispatcher, and the outcome is
 * handed back on the main thread. Any exception along the way becomes an ErrorStatus with the
 * generic message.
 */
package com.aldevex.contacts.vm

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.CreateContactMutation
import com.aldevex.type.CreateContactInput
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.UserMessage
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ContactDetailViewModelCreateHsContact constructor(private val viewModel: ContactDetailViewModel, private val contact: CreateContactInput) {

    suspend fun run() {
        try {
            withContext(Dispatchers.Main) {
                with(this) {
                    viewModel.loadingElement.setLoadingStatus(
                        "update_contact",
                        Loading(true)
                    )
                }
            }
            // Times the network round trip, covering both building the call and awaiting the
            // response, and logs it in milliseconds.
            val createContactsStartTime = System.currentTimeMillis()
            val apolloCall: ApolloCall<CreateContactMutation.Data> =
                viewModel.client.mutate(
                    CreateContactMutation(
                        contact
                    )
                )
            val response: Response<CreateContactMutation.Data> =
                apolloCall.toDeferred()
                    .await()
            val createContactsTime: Long = System.currentTimeMillis() - createContactsStartTime
            Timber.d("Create Contact Time: $createContactsTime")

            withContext(Dispatchers.Main) {
                with(this) {
                    val data: CreateContactMutation.Data? = response.data
                    val createContact = data?.createContact
                    // With a payload, checkResult receives the contact detail fragment and the
                    // GraphQL errors but no sync result. This branch does not reset loading
                    // itself.
                    if (createContact != null) {
                        this@ContactDetailViewModelCreateHsContact.viewModel.checkResult(createContact.contact?.fragments?.agentContactDetail, null, response.errors)
                    } else {
                        // With no payload, the errors are still passed on, and then loading is
                        // switched off so the indicator does not stay active.
                        viewModel.checkResult(null, null, response.errors)
                        viewModel.loadingElement.setLoadingStatus("update_contact", Loading(false))
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            withContext(Dispatchers.Main) {
                viewModel.loadingElement.setLoadingStatus("update_contact", ErrorStatus(e, UserMessage.GENERIC_ERROR))
            }
        }
    }
}
