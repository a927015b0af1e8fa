package com.aldevex.chat.models

import java.util.Date

/**
 * One chat message; [sentTime] is null until the message has been sent.
 */
data class ChatMessage(
    val sentTime: Date?
)
