/*
 * Builds a fresh ContactValidityLiveData for each email list; it emits true while no email is
 * blank, and true for a null or empty list.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData
import com.aldevex.contacts.vm.ContactDetailViewModel.EmailItem

class ContactValidityMapper : Function<ObservableList<EmailItem>?, LiveData<Boolean>> {
    override fun apply(input: ObservableList<EmailItem>?): LiveData<Boolean> {
        return ContactValidityLiveData(input)
    }
}
