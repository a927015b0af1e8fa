package com.aldevex.chat.epoxy;

import androidx.lifecycle.p;

import com.aldevex.ui.adapters.ItemHandlers;

/**
 * Chained setters for a chat message model; each returns the builder.
 */
public interface ChatMessageModelBuilder {
    ChatMessageModelBuilder setLifecycleOwner(p lifecycleOwner);

    ChatMessageModelBuilder setMessageText(CharSequence message);
    ChatMessageModelBuilder setCallbacks(ItemHandlers<ChatMessageItem> callbacks);
    ChatMessageModelBuilder setHandler(ChatMessageItem chatMessageItem);
}
