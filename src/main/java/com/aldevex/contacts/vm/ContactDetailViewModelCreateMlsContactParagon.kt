/*
 * Creates a contact through CreateContactForParagonMutation, which also carries the auth username
 * and password read from the view model. It marks "update_contact" as loading on the main thread
 * and awaits the mutation. It then passes the contact detail and contact sync result fragments to
 * checkResult on the main thread. Missing credentials end the run early with loading cleared, and
 * exceptions become an ErrorStatus with the generic message.
 */
package com.aldevex.contacts.vm

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.CreateContactForParagonMutation
import com.aldevex.type.CreateContactInput
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.UserMessage
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ContactDetailViewModelCreateMlsContactParagon constructor(
    private val viewModel: ContactDetailViewModel,
    private val contact: CreateContactInput
) {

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
            // The start time is taken before the credential lookups, so the logged time includes
            // them as well as the mutation.
            val createContactsStartTime = System.currentTimeMillis()
            // If either credential is null, clearLoading runs and its Unit result is returned, so
            // no mutation is sent and no error status is set.
            val authPassword = viewModel.getAuthPassword() ?: return clearLoading()
            val authUsername = viewModel.getAuthUsername() ?: return clearLoading()
            val apolloCall: ApolloCall<CreateContactForParagonMutation.Data> =
                viewModel.client.mutate(
                    CreateContactForParagonMutation(
                        contact,
                        authUsername,
                        authPassword
                    )
                )
            val response: Response<CreateContactForParagonMutation.Data> =
                apolloCall.toDeferred()
                    .await()
            val createContactsTime: Long = System.currentTimeMillis() - createContactsStartTime
            Timber.d("Create ContactMLS Time: $createContactsTime")
            withContext(Dispatchers.Main) {
                with(this) {
                    val data: CreateContactForParagonMutation.Data? = response.data
                    val createContact = data?.createContact
                    if (createContact != null) {
                        // The qualified receiver selects this class's viewModel. Both the contact
                        // fragment and the sync fragment may be null and are passed on as they
                        // are.
                        this@ContactDetailViewModelCreateMlsContactParagon.viewModel.checkResult(createContact.contact?.fragments?.agentContactDetail, createContact.syncResult?.fragments?.contactSyncResult, response.errors)
                    } else {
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

    /**
     * Resets the loading key on the main thread, the same thread on which it was set to true.
     */
    private suspend fun clearLoading() {
        withContext(Dispatchers.Main) {
            viewModel.loadingElement.setLoadingStatus("update_contact", Loading(false))
        }
    }
}
