/*
 * Supplies the host activity's default view model factory when invoked; before the fragment is
 * attached, requireActivity throws.
 */
package com.aldevex.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class SearchCriteriaFragmentActivityViewModelFactory(
    private val fragment: Fragment
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
