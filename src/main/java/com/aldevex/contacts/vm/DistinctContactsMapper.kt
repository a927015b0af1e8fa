package com.aldevex.contacts.vm

import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData
import com.aldevex.contacts.vm.ContactDetailViewModel.EmailItem
import dev.jaldalix.ktx.listlivedata.c

class DistinctContactsMapper :
    f.b.a.c.a<ObservableList<EmailItem>?, LiveData<List<EmailItem>>> {
    override fun apply(input: ObservableList<EmailItem>?): LiveData<List<EmailItem>> {
        return c.b(arrayOf<EmailItem>()).also { results ->
            val r = results.e()
            input?.forEach { item ->
                if (r.none { it.contactEmailAddress.emailAddress == item.contactEmailAddress.emailAddress }) {
                    r.add(item)
                }
            }
        }
    }
}
