/*
 * Click callback for chat message rows that ignores the clicked view and item and publishes the
 * conversation it was built with.
 */
package com.aldevex.contacts.ui

import android.view.View
import com.airbnb.epoxy.EpoxyController
import com.aldevex.chat.epoxy.ChatMessageItem
import com.aldevex.chat.models.ChatConversation
import dev.jaldalix.ktx.event.Event

internal class ConversationClickHandler(
    private val conversation: ChatConversation,
    private val messageItems: List<ChatMessageItem>,
    private val outer: ContactDetailItemsBuilder,
    private val controller: EpoxyController
) : (View, ChatMessageItem) -> Unit {

    override fun invoke(view: View, item: ChatMessageItem) {
        // Every row that shares one handler opens the same conversation, because only the
        // constructor's conversation is posted.
        outer.fragment.viewModel.getChatOpenEvents().value = Event(conversation)
    }
}
