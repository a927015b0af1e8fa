/*
 * Supplies the host activity's view model store, so view models kept there outlive this fragment.
 */
package com.aldevex.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class SearchCriteriaFragmentActivityViewModelStore(
    private val fragment: Fragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
