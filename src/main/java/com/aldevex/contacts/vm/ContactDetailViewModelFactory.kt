/*
 * Lets ViewModelProvider build a ContactDetailViewModel with the contact id, name and reference id
 * held by this factory, which the default application factory cannot pass.
 */
package com.aldevex.contacts.vm

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ContactDetailViewModelFactory(
    private val application: Application,
            private val contactId: String?,
            private val contactName: String?,
            private val refId: String
) : ViewModelProvider.AndroidViewModelFactory(application) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The requested class is ignored, so callers must only ask this factory for
        // ContactDetailViewModel.
        @Suppress("UNCHECKED_CAST")
        return ContactDetailViewModel(
                application,
                contactId,
                contactName,
                refId
        ) as T
    }
}
