/*
 * Wraps a contact's non-null email addresses as EmailItem entries in a LiveData list.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.aldevex.contacts.convert.create
import com.aldevex.contacts.vm.ContactDetailViewModel.EmailItem
import com.aldevex.fragment.AgentContactDetail
import dev.jaldalix.ktx.listlivedata.listLiveData

class ContactItemsMapper : Function<AgentContactDetail?, LiveData<List<EmailItem>>> {
    override fun apply(input: AgentContactDetail?): LiveData<List<EmailItem>> {
        // A null contact or no non-null addresses falls through to one item built from a fresh
        // address, so the list always has at least one entry.
        return input?.contactEmailAddresses?.filterNotNull()?.map { EmailItem(it) }
            ?.takeIf { it.isNotEmpty() }?.let {
                it.listLiveData()
            }

            ?: listOf(EmailItem(AgentContactDetail.ContactEmailAddress.create())).listLiveData()
    }
}
