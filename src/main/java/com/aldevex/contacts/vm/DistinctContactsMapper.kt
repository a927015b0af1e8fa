/*
 * Drops items with a repeated email address, keeping the first item for each address in the
 * original order, and emits the result as LiveData.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData
import com.aldevex.contacts.vm.ContactDetailViewModel.EmailItem
import dev.jaldalix.ktx.listlivedata.listLiveData

class DistinctContactsMapper :
    Function<ObservableList<EmailItem>?, LiveData<List<EmailItem>>> {
    override fun apply(input: ObservableList<EmailItem>?): LiveData<List<EmailItem>> {
        val r = mutableListOf<EmailItem>()
        input?.forEach { item ->
            if (r.none { it.contactEmailAddress.emailAddress == item.contactEmailAddress.emailAddress }) {
                r.add(item)
            }
        }
        return r.listLiveData()
    }
}
