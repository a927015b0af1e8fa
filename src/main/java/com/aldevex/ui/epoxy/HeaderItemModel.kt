/*
 * An Epoxy data-binding model for a header. It binds the HeaderItem and a lifecycle owner, so the
 * header's LiveData text and visibility can update the view.
 */
package com.aldevex.ui.epoxy

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.DataBindingEpoxyModel
import com.aldevex.BR

abstract class HeaderItemModel : DataBindingEpoxyModel() {
    var headerItem: HeaderItem? = null
    @set:JvmName("setOwner")
    var lifecycleOwner: LifecycleOwner? = null
    override fun setDataBindingVariables(binding: ViewDataBinding) {
        binding.setVariable(BR.item, headerItem)
        binding.setLifecycleOwner(lifecycleOwner)
    }
}
