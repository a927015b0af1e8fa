package com.aldevex.contacts.ui

import android.view.View
import com.airbnb.epoxy.n
import com.aldevex.chat.epoxy.ChatMessageItem
import com.aldevex.chat.models.ChatConversation
import dev.jaldalix.ktx.event.Event

internal class ConversationClickHandler(
    private val conversation: ChatConversation,
    private val messageItems: List<ChatMessageItem>,
    private val outer: ContactDetailListLambda,
    private val controller: n
) : (View, ChatMessageItem) -> Unit {

    /**
     * Every message row posts the same Event, which wraps this conversation rather than the tapped
     * message.
     */
    override fun invoke(view: View, item: ChatMessageItem) {
        outer.fragment.viewModel.chatEvent().n(Event(conversation))
    }
}
