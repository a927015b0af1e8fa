package com.aldevex.chat

import com.aldevex.chat.models.ChatConversation

/**
 * Chat look-ups the contact screens make.
 */
object ChatUseCases {
    /**
     * The conversation held under [refId] with its two newest messages; null without a ref id or
     * when there is no such conversation.
     */
    fun getConversationByRefId(refId: String?): ChatConversation? =
        refId?.let { ChatManager.getInstance().fetchConversation(it, 2, true).data }
}
