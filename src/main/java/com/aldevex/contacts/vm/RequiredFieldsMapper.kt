/*
 * Serves as a Function that maps a nullable phone-item list to a RequiredFieldsLiveData reporting
 * whether the required phone numbers are filled.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData

class RequiredFieldsMapper : Function<ObservableList<ContactDetailViewModel.PhoneItem>?, LiveData<Boolean>> {
    override fun apply(input: ObservableList<ContactDetailViewModel.PhoneItem>?): LiveData<Boolean> {
        return RequiredFieldsLiveData(input)
    }
}
