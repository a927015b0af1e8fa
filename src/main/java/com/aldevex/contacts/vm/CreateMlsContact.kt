package com.aldevex.contacts.vm

import com.apollographql.apollo.coroutines.toDeferred
import com.aldevex.CreateContactForMatrixMutation
import com.aldevex.type.CreateContactInput
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sets the loading flag on the main thread, runs the request, then clears the flag and reports the
 * result on the main thread.
 */
private suspend fun ContactDetailViewModel.createMLSContact(contact: CreateContactInput) {
    try {
        withContext(Dispatchers.Main) { _contactLoadingState.value = true }

        val start = System.currentTimeMillis()
        // If either credential is null, the function returns before any request is sent.
        val mlsPassword = authPassword ?: return
        val mlsCredential = authUsername ?: return
        val mlsContactMutation =
            CreateContactForMatrixMutation(
                contact = contact,
                mlsPassword = mlsPassword,
                mlsCredential = mlsCredential
            )

        val mls = apolloClient.mutate(mlsContactMutation).toDeferred().await()
        val end = System.currentTimeMillis()
        j.a.a.g("Create ContactMLS Time: " + (end-start))

        withContext(Dispatchers.Main) {
            _contactLoadingState.value = false
            // A response without data passes null to onContactCreated.
            onContactCreated(mls.data()?.createContact())
        }
    } catch (e: Exception) {
        // Exceptions are passed to j.a.a.e and not rethrown.
        j.a.a.e(e)
    }
}
