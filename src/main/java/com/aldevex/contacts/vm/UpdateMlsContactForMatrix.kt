/*
 * Sends an update-contact mutation for the given input with the stored credentials, reporting
 * progress and outcome through the view model's "update_contact" loading status. Status changes
 * run on the main dispatcher, while the request is awaited in the caller's context and a present
 * result goes to checkResult.
 */
package com.aldevex.contacts.vm

import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.UpdateContactForMatrixMutation
import com.aldevex.type.UpdateContactInput
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.UserMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun ContactDetailViewModel.updateMlsContactForMatrix(contact: UpdateContactInput) {
    withContext(Dispatchers.Main) { loadingElement.setLoadingStatus("update_contact", Loading(true)) }
    try {
        val t = System.currentTimeMillis()
        // A missing username or password ends the call quietly: loading is switched off but no
        // error status is set, so the user sees no message.
        val username = getAuthUsername() ?: run {
            withContext(Dispatchers.Main) { loadingElement.setLoadingStatus("update_contact", Loading(false)) }
            return
        }
        val password = getAuthPassword() ?: run {
            withContext(Dispatchers.Main) { loadingElement.setLoadingStatus("update_contact", Loading(false)) }
            return
        }
        val response = client.mutate(UpdateContactForMatrixMutation(contact, username, password)).toDeferred().await()
        val t2 = System.currentTimeMillis() - t

        Timber.d("Update ContactMLS Time: $t2")

        withContext(Dispatchers.Main) {
            val ret = response.data?.updateContact
            // Without an updateContact payload the spinner is cleared and response.errors is
            // dropped; otherwise checkResult gets the contact and sync fragments plus any errors.
            if(response.data == null || ret == null) loadingElement.setLoadingStatus("update_contact", Loading(false))
            else checkResult(ret.contact?.fragments?.agentContactDetail, ret.syncResult?.fragments?.contactSyncResult, response.errors)
        }
    } catch (e: Exception) {
        Timber.e(e)
        withContext(Dispatchers.Main) { loadingElement.setLoadingStatus("update_contact", ErrorStatus(e, UserMessage.GENERIC_ERROR)) }
    }
}
