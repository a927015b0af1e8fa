/*
 * Derives the FabMode from the observed contact and publishes it to the shared result.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.aldevex.contacts.convert.isUserSource
import com.aldevex.contacts.vm.ContactDetailViewModel.FabMode
import com.aldevex.fragment.AgentContactDetail

class FabModeObserver(private val result: MediatorLiveData<FabMode>) : Observer<AgentContactDetail?> {
    override fun onChanged(contact: AgentContactDetail?) {
        // Order matters: a user-source contact gets MESSAGE even without phone numbers, other
        // contacts get INVITE only with at least one phone number, and a null contact gets NONE.
        result.value = when {
            contact?.isUserSource() == true -> FabMode.MESSAGE
            contact != null -> if (contact.contactPhoneNumbers.isNullOrEmpty()) {
                FabMode.NONE
            } else {
                FabMode.INVITE
            }
            else -> FabMode.NONE
        }
    }
}
