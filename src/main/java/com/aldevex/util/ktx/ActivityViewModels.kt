package com.aldevex.util.ktx

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A view model of the fragment's activity, made by [factoryProducer] (the activity's default
 * factory when null) and kept under [keyProducer]'s key when one is given.
 */
inline fun <reified VM : ViewModel> Fragment.activityViewModels(
    noinline factoryProducer: (() -> ViewModelProvider.Factory)? = null,
    noinline keyProducer: (() -> String)? = null
): Lazy<VM> = createViewModelLazy(VM::class, ActivityViewModelStoreProducer(this),
    factoryProducer ?: ActivityViewModelFactoryProducer(this), keyProducer)
