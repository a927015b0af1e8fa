/*
 * An Epoxy data-binding model for a TextEditItem row. On each bind it pushes the item,
 * String-typed handlers and the lifecycle owner into the layout.
 */
package com.aldevex.ui.epoxy

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.DataBindingEpoxyModel
import com.aldevex.BR
import com.aldevex.ui.adapters.ItemHandlers

abstract class StringValueModel : DataBindingEpoxyModel() {
    var item: TextEditItem? = null
    var lifecycleOwner: LifecycleOwner? = null
    /**
     * The setter is private, so only this class can assign the handlers.
     */
    var adapter: ItemHandlers<String>? = null
        private set
    override fun setDataBindingVariables(binding: ViewDataBinding) {
        binding.setVariable(BR.item, item)
        binding.setVariable(BR.handlers, adapter)
        binding.setLifecycleOwner(lifecycleOwner)
    }
}
