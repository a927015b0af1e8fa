package com.aldevex.chat

import com.aldevex.chat.models.ChatConversation

/**
 * The app's chat client. No chat server is reached from here: conversations are the ones the app
 * holds, each under the address (phone number or email) of the person it is with.
 */
class ChatManager private constructor() {

    private val conversations = mutableMapOf<String, ChatConversation>()

    /**
     * The conversation with [address], carrying at most its [messageLimit] newest messages, or
     * none when [includeMessages] is false. The result has no data when there is no such
     * conversation.
     */
    fun fetchConversation(address: String, messageLimit: Int, includeMessages: Boolean): ChatResult<ChatConversation> {
        val conversation = synchronized(conversations) { conversations[address] }
            ?: return ChatResult(null)
        val messages = if (includeMessages) {
            conversation.messages.sortedByDescending { it.sentTime }.take(messageLimit)
        } else {
            emptyList()
        }
        return ChatResult(conversation.copy(messages = messages))
    }

    companion object {
        private val sharedInstance = ChatManager()

        @JvmStatic
        fun getInstance(): ChatManager = sharedInstance
    }
}
