/*
 * Binds an item, optional handlers and an optional lifecycle owner onto the data-binding layout of
 * a RecyclerView row, then applies them at once.
 */
package com.aldevex.ui.binding

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.BR
import com.aldevex.ui.adapters.ItemHandlers

open class BindingViewHolder<T : Any>(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
    fun bind(item: T, handlers: ItemHandlers<T>? = null, lifecycleOwner: LifecycleOwner? = null) {
        binding.setVariable(BR.item, item)
        // A null handlers or lifecycleOwner is skipped, so a recycled row keeps whatever was set
        // on an earlier bind.
        handlers?.let { binding.setVariable(BR.handlers, it) }
        lifecycleOwner?.let { binding.setLifecycleOwner(it) }
        binding.executePendingBindings()
    }
}
