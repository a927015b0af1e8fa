/*
 * Handles the inline reply from a chat notification. createIntent builds the intent that carries
 * the conversation id. onReceive reads the reply text, sends it on a worker thread, and dismisses
 * the notification only if the send succeeds.
 */
package com.aldevex.chat.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.aldevex.chat.ChatManager
import com.aldevex.chat.ChatService
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatMessage
import java.util.Date

/**
 * Sends the reply typed into a chat notification to its conversation; once sent, the
 * conversation's notification goes away.
 */
class MessageBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // An intent without the conversation extra is ignored, and so is a blank reply; in both
        // cases the notification stays up.
        val conversationId = intent.getStringExtra(EXTRA_CONVERSATION) ?: return
        val reply = FcmListenerService.getReplyText(intent)?.toString()
        if (reply.isNullOrBlank()) return
        // goAsync keeps the broadcast alive after onReceive returns; the finally block finishes it
        // even when sending throws.
        val pending = goAsync()
        Thread {
            try {
                // If the conversation is not known locally, a new ChatConversation holding only
                // the id is used instead.
                val conversation = ChatService.findConversation(conversationId) ?: ChatConversation().apply { id = conversationId }
                val message = ChatMessage(ChatService.getInstance().currentUser, reply, null, null, Date(), conversationId)
                // When the send fails, the notification is left showing.
                if (!ChatManager.getInstance().sendMessage(conversation, message).hasError()) {
                    FcmListenerService.dismissNotification(context, conversationId)
                }
            } finally {
                pending.finish()
            }
        }.start()
    }

    companion object {
        private const val EXTRA_CONVERSATION = "replyConversation"

        @JvmStatic
        fun createIntent(context: Context, conversationId: String?): Intent =
            Intent(context, MessageBroadcastReceiver::class.java).putExtra(EXTRA_CONVERSATION, conversationId)
    }
}
