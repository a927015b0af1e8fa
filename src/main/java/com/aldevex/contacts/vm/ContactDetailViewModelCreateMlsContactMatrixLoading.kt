/*
 * Marks the shared "update_contact" key as loading. It does not switch dispatchers, so the
 * caller's context decides the thread.
 */
package com.aldevex.contacts.vm

import com.aldevex.util.loading.Loading

internal class ContactDetailViewModelCreateMlsContactMatrixLoading constructor(private val viewModel: ContactDetailViewModel) {

    suspend fun run() {
        viewModel.loadingElement.setLoadingStatus(
            "update_contact",
            Loading(true)
        )
    }
}
