/*
 * An Epoxy data-binding model for a ButtonItem. On each bind it pushes the item, its handlers and
 * the lifecycle owner into the layout.
 */
package com.aldevex.ui.epoxy

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.DataBindingEpoxyModel
import com.aldevex.BR
import com.aldevex.ui.adapters.ItemHandlers

abstract class ButtonModel : DataBindingEpoxyModel() {
    var buttonItem: ButtonItem? = null
    /**
     * The JVM setters are named setOwner and setItemHandler, not the default names.
     */
    @set:JvmName("setOwner")
    var lifecycleOwner: LifecycleOwner? = null
    @set:JvmName("setItemHandler")
    var adapter: ItemHandlers<ButtonItem>? = null
    override fun setDataBindingVariables(binding: ViewDataBinding) {
        binding.setVariable(BR.item, buttonItem)
        binding.setVariable(BR.handlers, adapter)
        binding.setLifecycleOwner(lifecycleOwner)

    }
}
