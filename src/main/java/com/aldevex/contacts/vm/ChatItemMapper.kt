/*
 * Maps a conversation to display items for its two newest messages, each with a relative sent
 * time, sender initials and a visibility for the initials.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import android.view.View
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.epoxy.ChatMessageItem
import com.aldevex.util.formatRelativeDate

class ChatItemMapper : Function<ChatConversation?, List<ChatMessageItem>> {
    override fun apply(input: ChatConversation?): List<ChatMessageItem> {
        // A null conversation or message list gives an empty list, and fewer than two messages
        // give fewer items.
        return input?.messages?.sortedWith(SentTimeComparator())?.take(2)?.map { message ->
            val sender = message.senderName
            val abbreviatedSender =
                input.participants.firstOrNull { it.uuid == message.senderUuid }?.getInitials()
            val sentTime = formatRelativeDate(message.lastActionTime)
            // GONE when no participant has the sender's uuid.
            ChatMessageItem(sentTime, abbreviatedSender, when(abbreviatedSender.isNullOrBlank()) {
                true -> View.GONE
                false -> View.VISIBLE
            }, message.text, message)
        } ?: listOf()
    }
}
