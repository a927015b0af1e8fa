/*
 * A function object that returns the host activity's default ViewModel factory; requireActivity
 * throws if it is called while the fragment is detached.
 */
package com.aldevex.util.ktx

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProducer(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
