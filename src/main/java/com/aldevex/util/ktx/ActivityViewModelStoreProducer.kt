/*
 * Returns the host activity's ViewModelStore, so ViewModels are scoped to the activity;
 * requireActivity throws when the fragment is detached.
 */
package com.aldevex.util.ktx

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
