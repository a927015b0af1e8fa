/*
 * Epoxy model that supplies one chat message item, its handler and a lifecycle owner to a
 * data-binding layout. Each bind copies them into the binding, so the layout must declare
 * chatMessageItem and handler variables.
 */
package com.aldevex.chat.epoxy

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.airbnb.epoxy.DataBindingEpoxyModel
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.aldevex.BR
import com.aldevex.ui.adapters.ItemHandlers

@EpoxyModelClass
abstract class ChatMessageEpoxyModel: DataBindingEpoxyModel() {

    @EpoxyAttribute var chatMessageItem: ChatMessageItem? = null
    /**
     * Java callers see this setter under the name applyLifecycleOwner.
     */
    @set:JvmName("applyLifecycleOwner")
    @EpoxyAttribute var lifecycleOwner: LifecycleOwner? = null
    @EpoxyAttribute var handler: ItemHandlers<ChatMessageItem>? = null

    override fun setDataBindingVariables(binding: ViewDataBinding) {
        binding.setVariable(BR.chatMessageItem, chatMessageItem)
        binding.setVariable(BR.handler, handler)
        binding.lifecycleOwner = lifecycleOwner
    }
}
