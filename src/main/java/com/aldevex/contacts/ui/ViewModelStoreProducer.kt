package com.aldevex.contacts.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the ViewModelStore of the owner returned by [ownerProducer].
 */
class ViewModelStoreProducer(private val ownerProducer: () -> Any): () -> ViewModelStore {
    /**
     * Throws ClassCastException if the producer returns anything that is not a
     * ViewModelStoreOwner.
     */
    override fun invoke() = (ownerProducer.invoke() as ViewModelStoreOwner).viewModelStore
}
