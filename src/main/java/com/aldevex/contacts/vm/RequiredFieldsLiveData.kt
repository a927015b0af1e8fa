package com.aldevex.contacts.vm

import androidx.databinding.ObservableList
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * Emits true when the list is null or every item has a non-blank phone number.
 * */
class RequiredFieldsLiveData(private val list: ObservableList<ContactDetailViewModel.PhoneItem>?) :
    MediatorLiveData<Boolean>() {

    /**
     * Any phone change re-checks every item in the list, not only the changed one.
     */
    private val validityObserver = Observer<String?> {
        value = list == null || list.all { !it.phoneNumber.value.isNullOrBlank() }
    }

    init {
        if (list.isNullOrEmpty()) value = true
        list?.forEach {
            addSource(it.phoneNumber, validityObserver)
        }
    }
}
