package com.aldevex.chat.epoxy

import com.aldevex.chat.models.ChatMessage

/**
 * Display data for a single chat message.
 *
 * @property date the date shown for the message
 * @property message the message text
 * @property chatMessage wrapped api object
 */
data class ChatMessageItem (
    val date: String?,
    val person: String?,
    val personVisibility: Int,
    val message: String?,
    val chatMessage: ChatMessage
)
