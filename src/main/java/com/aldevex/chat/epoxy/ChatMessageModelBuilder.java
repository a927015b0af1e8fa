/*
 * Chained setters for configuring a chat message model. Each returns the builder so calls can be
 * strung together, and ChatMessageModel implements them.
 */
package com.aldevex.chat.epoxy;

import androidx.lifecycle.LifecycleOwner;

import com.aldevex.ui.adapters.ItemHandlers;

public interface ChatMessageModelBuilder {
    ChatMessageModelBuilder setLifecycleOwner(LifecycleOwner lifecycleOwner);

    ChatMessageModelBuilder setMessageText(CharSequence message);
    ChatMessageModelBuilder setCallbacks(ItemHandlers<ChatMessageItem> callbacks);
    ChatMessageModelBuilder setHandler(ChatMessageItem chatMessageItem);
}
