/*
 * Sends one message on a worker thread and applies the outcome on the main thread. doInBackground
 * copies the server's id, conversation id and time onto the message. onPostExecute then sets the
 * message status and, on success, updates and saves the conversation; it then tells the listener
 * and posts the event.
 */
package com.aldevex.chat.tasks

import android.os.AsyncTask
import com.aldevex.chat.ChatManager
import com.aldevex.chat.ChatService
import com.aldevex.chat.events.ChatMessageEvent
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatMessage
import com.aldevex.events.NotificationEventBus

/**
 * Sends a message of a conversation to the chat server. The message takes the server's id, time
 * and conversation, or the failed state (4); the screens hear of it through a [ChatMessageEvent].
 */
class MessageSendTask(
    private val conversation: ChatConversation,
    private val listener: Listener?
) : AsyncTask<ChatMessage, Void, Boolean>() {

    interface Listener {
        fun onSent(isSuccess: Boolean, chatMessage: ChatMessage?, conversation: ChatConversation?)
    }

    private lateinit var message: ChatMessage
    private var newConversation = false

    override fun doInBackground(vararg params: ChatMessage): Boolean {
        message = params[0]
        // This is checked before sending, so the event can tell whether this message started the
        // conversation.
        newConversation = conversation.id == null
        val result = ChatManager.getInstance().sendMessage(conversation, message)
        // Missing data counts as failure, whatever the error.
        val sent = result.data ?: return false
        message.id = sent.id
        message.conversationId = sent.conversationId
        message.sentTime = sent.sentTime
        message.lastActionTime = sent.sentTime
        return true
    }

    override fun onPostExecute(success: Boolean) {
        message.statusState = if (success) ChatMessage.STATUS_SENT else ChatMessage.STATUS_FAILED
        if (success) {
            // A conversation created by this send takes the conversation id the server gave the
            // message.
            if (conversation.id == null) conversation.id = message.conversationId
            conversation.totalMessages = conversation.totalMessages + 1
            ChatService.getInstance().saveConversation(conversation)
        }
        // The listener is called before the bus event is posted.
        listener?.onSent(success, message, conversation)
        NotificationEventBus.post(ChatMessageEvent(success, message, conversation, newConversation))
    }
}
