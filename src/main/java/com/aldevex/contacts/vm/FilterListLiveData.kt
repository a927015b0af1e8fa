/*
 * Merges all checkboxes of a filter-group list into one predicate LiveData. Each filter's checked
 * value is observed through a FilterCheckObserver.
 */
package com.aldevex.contacts.vm

import androidx.databinding.ObservableList
import androidx.lifecycle.MediatorLiveData
import com.aldevex.contacts.vm.ContactsListViewModel.FilterGroup
import com.aldevex.fragment.AgentContact

internal class FilterListLiveData(
    internal val list: ObservableList<FilterGroup<AgentContact>>?,
    internal val model: ContactsListViewModel
) : MediatorLiveData<(AgentContact) -> Boolean>() {
    init {
        list?.forEach { filterGroup ->
            filterGroup.filters.forEach { filter -> addSource(filter.checked, FilterCheckObserver(filter, this)) }
        }
        // The initial value gives observers a predicate before any box changes. A null list yields
        // a predicate that accepts everything.
        value = model.combinedFilter(list)
    }
}
