package com.aldevex.contacts.vm

import androidx.lifecycle.LiveData
import com.aldevex.contacts.convert.createEmail
import com.aldevex.contacts.vm.ContactDetailViewModel.EmailItem
import com.aldevex.fragment.AgentContactDetail
import dev.jaldalix.ktx.listlivedata.c

class ContactItemsMapper : f.b.a.c.a<AgentContactDetail?, LiveData<List<EmailItem>>> {
    override fun apply(input: AgentContactDetail?): LiveData<List<EmailItem>> {
        // Null addresses are dropped. When none remain, a single item built by createEmail is
        // used, so the list is never empty.
        return input?.contactEmailAddresses?.filterNotNull()?.map { EmailItem(it) }
            ?.takeIf { it.isNotEmpty() }?.let {
                c.a(it)
            }

            ?: c.a(listOf(EmailItem(AgentContactDetail.ContactEmailAddress.createEmail())))
    }
}
