/*
 * Runs one message fetch off the main thread and merges the result with what the screen already
 * holds. doInBackground splits the current messages into unsent drafts and shown messages. It then
 * fetches either a range of older pages or the newest batch, and rebuilds the list with the drafts
 * always last. onPostExecute passes either the conversation or the error to the listener.
 */
package com.aldevex.chat.tasks

import android.os.AsyncTask
import com.aldevex.chat.ChatManager
import com.aldevex.chat.ChatResult
import com.aldevex.chat.models.ChatConversation

/**
 * Loads messages of a conversation from the chat server. Paging ([pages] > 0) adds the older
 * messages before the [offset] already shown; any other load takes the newest messages again (at
 * least as many as are shown). The listener gets the conversation with all its loaded messages,
 * oldest first, and [offset] as the load size, which keeps the reading position.
 */
class ChatMessagesLoadTask private constructor(
    private val offset: Int,
    private val previousItemOffset: Int,
    private val pages: Int,
    private val checkScrollToBottom: Boolean,
    private val listener: Listener
) : AsyncTask<ChatConversation, Void, ChatResult<ChatConversation>>() {

    interface Listener {
        fun onConversationLoaded(chatConversation: ChatConversation, previousItemOffset: Int, loadSize: Int, checkScrollToBottom: Boolean)
        fun onError(ex: Exception)
        fun showStatus(status: String?)
    }

    /** Loads [pages] pages of older messages; [itemTop] is where the first shown row sits. */
    constructor(offset: Int, itemTop: Int, pages: Int, listener: Listener) :
        this(offset, itemTop, pages, false, listener)

    /** Loads the newest messages; [checkScrollToBottom] follows them when the list is at its end. */
    constructor(offset: Int, checkScrollToBottom: Boolean, firstLoad: Boolean, listener: Listener) :
        this(offset, 0, 0, checkScrollToBottom, listener) {
        this.firstLoad = firstLoad
    }

    private var firstLoad = false
    private var refreshing = false

    /** A refreshing load also asks the server for a conversation it has not named yet (by participants). */
    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    override fun doInBackground(vararg params: ChatConversation): ChatResult<ChatConversation> {
        val conversation = params[0]
        // A conversation without a server id has nothing to fetch unless this is a refresh or the
        // first load, so it is returned unchanged.
        if (conversation.id == null && !refreshing && !firstLoad) return ChatResult(conversation)
        // Drafts are left out of the counts sent to the server and added back at the end, so a
        // reload never loses them.
        val drafts = conversation.messages.filter { it.property?.isDraftPending == true }
        val shown = conversation.messages.filter { it.property?.isDraftPending != true }
        val result = if (pages > 0) {
            // Older pages start after the shown messages: with 40 shown and pages = 2, the request
            // is offset 40, count 40.
            ChatManager.getInstance().fetchMessages(conversation, shown.size, PAGE_SIZE * pages)
        } else {
            // A fresh load starts at offset 0 and asks for at least PAGE_SIZE messages: 5 shown
            // asks for 20, and 35 shown asks for 35, so no shown message drops out.
            ChatManager.getInstance().fetchMessages(conversation, 0, maxOf(PAGE_SIZE, shown.size))
        }
        if (result.hasError()) return result
        val loaded = result.data ?: return ChatResult(conversation)
        // The placeholder mark is kept only while the server still has no id for the conversation.
        loaded.isPlaceholderConversation = conversation.isPlaceholderConversation && loaded.id == null
        // Paging puts the older messages in front of the shown ones, while a fresh load replaces
        // the shown ones.
        loaded.messages = (if (pages > 0) loaded.messages + shown else loaded.messages).toMutableList()
        loaded.messages.addAll(drafts)
        return ChatResult(loaded)
    }

    override fun onPostExecute(result: ChatResult<ChatConversation>) {
        val error = result.error
        if (error != null) {
            listener.onError(error)
        } else if (result.data != null) {
            listener.onConversationLoaded(result.data, previousItemOffset, offset, checkScrollToBottom)
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
