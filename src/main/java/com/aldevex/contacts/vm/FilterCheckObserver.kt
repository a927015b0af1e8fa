/*
 * Rebuilds the owner's predicate only when the checkbox value differs from its previous one, so
 * repeated identical emissions do not notify downstream observers.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.Observer
import com.aldevex.contacts.vm.ContactsListViewModel.Filter
import com.aldevex.fragment.AgentContact

internal class FilterCheckObserver(
    private val filter: Filter<AgentContact>,
    private val owner: FilterListLiveData
) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        if (t != filter.checked.getPreviousValue) {
            owner.value = owner.model.combinedFilter(owner.list)
        }
    }
}
