package com.aldevex.contacts.vm

import androidx.databinding.ObservableList
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.aldevex.contacts.vm.ContactDetailViewModel.EmailItem

class ContactValidityLiveData(private val items: ObservableList<EmailItem>?) : MediatorLiveData<Boolean>() {

    // True when no email field is left blank
    private val textObserver: Observer<String?> = Observer {
        // A null list counts as valid.
        value = items?.none { it.email.value.isNullOrBlank() == true } != false
    }

    init {
        if (items.isNullOrEmpty()) value = true
        // Sources are attached only here, so items added to the list later are not watched.
        items?.forEach { item ->
            addSource(item.email, textObserver)
        }
    }
}
