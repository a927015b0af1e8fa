package com.aldevex.chat.models

import java.util.Date

/**
 * A chat conversation with its messages and the time its last message was sent.
 */
data class ChatConversation(
    val messages: List<ChatMessage>,
    val lastMessageSentAt: Date
)
