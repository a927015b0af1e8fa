/*
 * An Epoxy data-binding model for a TextIconItem row. It pushes the item, its handlers and the
 * lifecycle owner into the layout on each bind.
 */
package com.aldevex.ui.epoxy

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.DataBindingEpoxyModel
import com.aldevex.BR
import com.aldevex.ui.adapters.ItemHandlers

abstract class TypedItemModel : DataBindingEpoxyModel() {
    var item: TextIconItem? = null
    var lifecycleOwner: LifecycleOwner? = null
    var adapter: ItemHandlers<TextIconItem>? = null
    /**
     * setVariable returns false rather than failing when the layout does not declare a variable,
     * so the item and handlers appear only if the layout declares them.
     */
    override fun setDataBindingVariables(binding: ViewDataBinding) {
        binding.setVariable(BR.item, item)
        binding.setVariable(BR.handlers, adapter)
        binding.setLifecycleOwner(lifecycleOwner)
    }
}
