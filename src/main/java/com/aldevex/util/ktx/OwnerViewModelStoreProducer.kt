/*
 * Calls ownerProducer on each invoke, so the owner is resolved when the store is requested, not
 * when this object is constructed.
 */
package com.aldevex.util.ktx

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
