/*
 * Wraps FilterListLiveData construction in the Function shape that switchMap calls, so each new
 * filter-group list gets its own LiveData bound to the view model's combinedFilter.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData
import com.aldevex.contacts.vm.ContactsListViewModel.FilterGroup
import com.aldevex.fragment.AgentContact

internal class FilterListMapper(private val model: ContactsListViewModel) :
    Function<ObservableList<FilterGroup<AgentContact>>?, LiveData<(AgentContact) -> Boolean>> {
    override fun apply(list: ObservableList<FilterGroup<AgentContact>>?) = FilterListLiveData(list, model)
}
