/*
 * Runs the same flow for the Paragon mutation: loading is set on the main dispatcher, the request
 * is awaited, elapsed milliseconds are logged and the result goes to checkResult. Unlike the
 * Matrix variant, missing credentials count as failures rather than silent exits.
 */
package com.aldevex.contacts.vm

import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.UpdateContactForParagonMutation
import com.aldevex.type.UpdateContactInput
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.UserMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun ContactDetailViewModel.updateMlsContactForParagon(contact: UpdateContactInput) {
    withContext(Dispatchers.Main) { loadingElement.setLoadingStatus("update_contact", Loading(true)) }
    try {
        val t = System.currentTimeMillis()
        // If either credential is null, an error status is reported here, before any request is sent.
        val mut = UpdateContactForParagonMutation(
            contact,
            getAuthUsername() ?: throw IllegalStateException("Missing username"),
            getAuthPassword() ?: throw IllegalStateException("Missing password")
        )
        val response = client.mutate(mut).toDeferred().await()
        // t2 spans building the mutation and the full round trip, so a start at 1000 and a finish
        // at 1250 logs 250.
        val t2 = System.currentTimeMillis() - t

        Timber.d("Update ContactMLS Time: $t2")

        withContext(Dispatchers.Main) {
            val ret = response.data?.updateContact
            // A null updateContact, including a null data block, just clears loading, so errors
            // returned without data are not shown.
            if (ret == null) loadingElement.setLoadingStatus("update_contact", Loading(false))
            else checkResult(ret.contact?.fragments?.agentContactDetail, ret.syncResult?.fragments?.contactSyncResult, response.errors)
        }
    } catch (e: Exception) {
        Timber.e(e)
        // This status replaces the Loading(true) set at the start, so the spinner stops on any
        // exception raised inside the try.
        withContext(Dispatchers.Main) { loadingElement.setLoadingStatus("update_contact", ErrorStatus(e, UserMessage.GENERIC_ERROR)) }
    }
}
