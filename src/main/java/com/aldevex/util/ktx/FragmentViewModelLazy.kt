package com.aldevex.util.ktx

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass

/**
 * Create a lazy ViewModel, falling back to the fragment's default factory when no factory is given.
 */
fun <VM : ViewModel> Fragment.createViewModelLazy(
    viewModelClass: KClass<VM>,
    storeProducer: () -> ViewModelStore,
    factoryProducer: (() -> ViewModelProvider.Factory)?,
    keyProducer: (() -> String)?
): Lazy<VM> {
    // A null factoryProducer falls back to the fragment's default factory, read each time the
    // lambda is invoked. keyProducer is passed on unchanged and may be null.
    val factoryPromise = factoryProducer ?: {
        defaultViewModelProviderFactory
    }
    return ViewModelLazy(viewModelClass, storeProducer, factoryPromise, keyProducer)
}
