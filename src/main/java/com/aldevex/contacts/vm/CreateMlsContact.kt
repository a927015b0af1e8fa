/*
 * Creates a contact on the server through a GraphQL mutation that carries the stored credentials,
 * and sets the "update_contact" loading status on the main thread before and after the request.
 * The mutation runs on the caller's dispatcher. Its data and errors go to checkResult on the main
 * thread, and any exception sets an error status instead.
 */
package com.aldevex.contacts.vm

import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.CreateContactForMatrixMutation
import com.aldevex.type.CreateContactInput
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.UserMessage
import timber.log.Timber

private suspend fun ContactDetailViewModel.createMLSContact(contact: CreateContactInput) {
    try {
        // Set before the credentials are read, so a missing credential still ends in the error
        // status below.
        withContext(Dispatchers.Main) { loadingElement.setLoadingStatus("update_contact", Loading(true)) }

        val start = System.currentTimeMillis()
        // If either credential is null, an exception is raised before any request is sent.
        val mlsPassword = getAuthPassword() ?: throw IllegalStateException("Missing stored password")
        val mlsCredential = getAuthUsername() ?: throw IllegalStateException("Missing stored username")
        val mlsContactMutation =
            CreateContactForMatrixMutation(
                input = contact,
                matrixUsername = mlsCredential,
                matrixPassword = mlsPassword
            )

        // Suspends until the Apollo call completes, and a failed call surfaces as an exception
        // caught below.
        val mls = client.mutate(mlsContactMutation).toDeferred().await()
        val end = System.currentTimeMillis()
        // Logs the elapsed milliseconds: a start of 1000 and an end of 1350 log 350.
        Timber.d("Create ContactMLS Time: " + (end-start))

        withContext(Dispatchers.Main) {
            loadingElement.setLoadingStatus("update_contact", Loading(false))
            // A response without data passes nulls to checkResult.
            val created = mls.data?.createContact
            checkResult(created?.contact?.fragments?.agentContactDetail, created?.syncResult?.fragments?.contactSyncResult, mls.errors)
        }
    } catch (e: Exception) {
        // Exceptions are logged and not rethrown.
        Timber.e(e)
        withContext(Dispatchers.Main) { loadingElement.setLoadingStatus("update_contact", ErrorStatus(e, UserMessage.GENERIC_ERROR)) }
    }
}
