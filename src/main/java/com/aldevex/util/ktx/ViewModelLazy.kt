/*
 * Lazy holder that resolves a ViewModel from a store and factory the first time value is read,
 * then returns the cached instance. The producers are called only on that first read, never at
 * construction.
 */
package com.aldevex.util.ktx

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass

class ViewModelLazy<VM : ViewModel>(
    private val viewModelClass: KClass<VM>,
    private val storeProducer: () -> ViewModelStore,
    private val factoryProducer: () -> ViewModelProvider.Factory,
    private val keyProducer: (() -> String)?
) : Lazy<VM> {
    private var cachedViewModel: VM? = null

    override val value: VM
        get() {
            var viewModel = cachedViewModel
            if (viewModel == null) {
                viewModel = factoryProducer().let { factory ->
                    val store = storeProducer()
                    // With a key the ViewModel is stored under that key, so one class can have
                    // several instances in a store; without one the provider's default key is
                    // used.
                    val key = keyProducer?.invoke()
                    if (key != null) {
                        ViewModelProvider(store, factory).get(key, viewModelClass.java)
                    } else {
                        ViewModelProvider(store, factory).get(viewModelClass.java)
                    }
                }
                cachedViewModel = viewModel
                return viewModel
            } else {
                return viewModel
            }
        }

    /**
     * True only after value has been read once.
     */
    override fun isInitialized(): Boolean = cachedViewModel != null
}
