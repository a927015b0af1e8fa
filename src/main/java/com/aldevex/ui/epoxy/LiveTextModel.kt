/*
 * An Epoxy data-binding model that binds a LiveData string directly as the layout's item, along
 * with String handlers.
 */
package com.aldevex.ui.epoxy

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.DataBindingEpoxyModel
import com.aldevex.BR
import com.aldevex.ui.adapters.ItemHandlers

abstract class LiveTextModel : DataBindingEpoxyModel() {
    var text: LiveData<String>? = null
    var lifecycleOwner: LifecycleOwner? = null
    var adapter: ItemHandlers<String>? = null

    /**
     * Without a lifecycle owner, data binding does not observe the LiveData text, so the view
     * would not follow later changes.
     */
    override fun setDataBindingVariables(binding: ViewDataBinding) {
        binding.setVariable(BR.item, text)
        binding.setVariable(BR.handlers, adapter)
        binding.setLifecycleOwner(lifecycleOwner)
    }

}
