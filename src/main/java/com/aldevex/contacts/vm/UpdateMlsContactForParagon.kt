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
    // Status changes run on the main thread; "update_contact" is marked busy before the request
    // starts.
    withContext(Dispatchers.Main) { loadingElement.setStatus("update_contact", Loading(true)) }
    try {
        val t = System.currentTimeMillis()
        // If either credential is null, the function returns here, before any request is sent.
        val mut = UpdateContactForParagonMutation(contact, authPassword ?: return, authUsername ?: return)
        val response = apolloClient.mutate(mut).toDeferred().await()
        val t2 = System.currentTimeMillis() - t

        Timber.d("Update ContactMLS Time: $t2")

        withContext(Dispatchers.Main) {
            mut.postProcess(response.data)
        }
    } catch (e: Exception) {
        Timber.e(e)
        withContext(Dispatchers.Main) { loadingElement.setStatus("update_contact", ErrorStatus(e, UserMessage.GENERIC_ERROR)) }
    }
}
