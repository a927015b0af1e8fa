/*
 * Clears a conversation's unread state after the server accepts the mark; the local count and the
 * read flags change only on success.
 */
package com.aldevex.chat.tasks

import android.os.AsyncTask
import com.aldevex.chat.ChatManager
import com.aldevex.chat.models.ChatConversation

/** Marks a conversation's messages read on the chat server; the listener hears of it once done. */
class UnreadMarkTask(private val listener: Listener) : AsyncTask<ChatConversation, Void, ChatConversation?>() {

    interface Listener {
        fun onMarked(chatConversation: ChatConversation)
    }

    override fun doInBackground(vararg params: ChatConversation): ChatConversation? {
        val conversation = params[0]
        val result = ChatManager.getInstance().markRead(conversation)
        // On error the conversation is left as it was, and returning null makes onPostExecute skip
        // the listener.
        if (result.hasError()) return null
        conversation.unreadMessageCount = 0
        conversation.messages.forEach { it.hasBeenRead = true }
        return conversation
    }

    override fun onPostExecute(conversation: ChatConversation?) {
        if (conversation != null) listener.onMarked(conversation)
    }
}
