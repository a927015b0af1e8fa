/*
 * The list is rebuilt from ChatService only when a full-change notice reaches the observer
 * registered in init. reload puts the temporary entry first, then the cached conversations that
 * are not placeholders, newest first. addConversation and finishDeleteMode edit the list
 * themselves and raise reloading around their own full-change notice, so the observer does not
 * replace their edit with the service's copy; range notices never reload. Selection is kept as an
 * object and as an id, so a reload can swap in the fresh object with that id. Delete-mode marks
 * live in their own set, and each change is reported through ConversationAdapterListener.
 */
package com.aldevex.chat.adapters

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.R
import com.aldevex.chat.ChatService
import com.aldevex.chat.events.ChatListEvent
import com.aldevex.chat.models.ChatConversation
import com.aldevex.events.NotificationEventBus

/**
 * The user's conversations, newest first, as [ChatService] last loaded them (each full refresh of
 * the adapter reads them again): who each is with, its last message and its unread count. A tap
 * opens a conversation; a long press starts delete mode, in which taps mark conversations. With
 * [selectable] the open conversation stays highlighted. A temporary entry stands for a new
 * conversation being written.
 */
class ConversationAdapter(
    context: Context?,
    private val selectable: Boolean,
    private val listener: ConversationAdapterListener
) : RecyclerView.Adapter<ConversationAdapter.Holder>() {

    interface ConversationAdapterListener {
        fun onDeleteModeChanged(active: Boolean, selectedCount: Int)
    }

    private val inflater = LayoutInflater.from(context)
    private val conversations = ArrayList<ChatConversation>()
    /**
     * Conversations marked in delete mode, in the order they were marked; membership follows
     * ChatConversation.equals, which compares ids.
     */
    private val marked = LinkedHashSet<ChatConversation>()
    private var selected: ChatConversation? = null
    /**
     * Survives reloads and can be set before the list is filled, so the matching conversation
     * becomes selected at the next reload.
     */
    private var selectedId: String? = null
    private var temporary: ChatConversation? = null
    private var deleteMode = false
    /**
     * True only while this adapter sends its own full-change notice; the observer skips reload for
     * that notice.
     */
    private var reloading = false

    init {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // RecyclerView calls observers from within notifyDataSetChanged, so the list is
                // rebuilt before any row is bound again.
                if (!reloading) reload()
            }
        })
    }

    private fun reload() {
        conversations.clear()
        temporary?.let { conversations.add(it) }
        conversations.addAll(ChatService.getInstance().getCachedConversations().orEmpty()
            .filter { !it.isPlaceholderConversation }.sortedByDescending { it.lastMessageSentAt })
        // When no loaded conversation has the id, the previous selection object is kept.
        selectedId?.let { id -> selected = conversations.firstOrNull { it.id == id } ?: selected }
    }

    fun getConversations(): MutableList<ChatConversation> = conversations

    fun getSelectedConversation(): ChatConversation? = selected

    fun hasSelectedConversation(): Boolean = selected != null

    fun setSelectedConversation(conversation: ChatConversation?) {
        selected = conversation
        selectedId = conversation?.id
        // Every row is redrawn, because both the old and the new selection change their activated
        // state.
        notifyItemRangeChanged(0, itemCount)
    }

    fun setSelectedConversationId(id: String?) {
        selectedId = id
    }

    /** Shows the open conversation again with what the service now holds for it. */
    fun refreshSelectedConversation() {
        val current = selected ?: return
        // Found by equals, that is by id, so an object with the same id from an earlier reload
        // still matches.
        val index = conversations.indexOfFirst { it == current }
        ChatService.getInstance().getConversation(current.id)?.let { fresh ->
            selected = fresh
            // If the service no longer holds the conversation, the old object stays and the row is
            // just redrawn.
            if (index >= 0) conversations[index] = fresh
        }
        if (index >= 0) notifyItemChanged(index)
    }

    fun hasTemporaryConversation(): Boolean = temporary != null

    fun setHasTemporaryConversation(has: Boolean) {
        // An existing temporary entry is kept rather than replaced; nothing is redrawn now, and
        // the entry appears or goes at the next reload.
        temporary = if (has) temporary ?: ChatConversation.getNewConversationPlaceholder() else null
    }

    fun removeTemporaryConversation() {
        val index = conversations.indexOf(temporary ?: return)
        temporary = null
        if (index >= 0) {
            conversations.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun clear() {
        val count = conversations.size
        conversations.clear()
        selected = null
        selectedId = null
        // A range removal does not trigger the observer's reload, so the list stays empty until a
        // full change is announced.
        notifyItemRangeRemoved(0, count)
    }

    fun removeConversation(conversation: ChatConversation) {
        val index = conversations.indexOf(conversation)
        if (index >= 0) {
            conversations.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun restoreConversation(conversation: ChatConversation, position: Int) {
        // The position is clamped into the list. With 3 conversations, position 7 inserts at 3,
        // and the insert notice is clamped against the new size of 4, which also gives 3.
        conversations.add(position.coerceIn(0, conversations.size), conversation)
        notifyItemInserted(position.coerceIn(0, conversations.size - 1))
    }

    /** Puts a conversation (new or changed) at the top. */
    fun addConversation(conversation: ChatConversation) {
        // Removing first (by id) keeps one entry per conversation when a changed copy of one
        // already listed arrives.
        conversations.remove(conversation)
        conversations.add(0, conversation)
        // Guards the full change, so the observer does not rebuild from the service and lose the
        // entry just placed at the top.
        reloading = true
        notifyDataSetChanged()
        reloading = false
    }

    fun getMarkedConversations(): Array<ChatConversation> = marked.toTypedArray()

    /** Ends delete mode; [deleted] tells the screen how many conversations went. */
    fun finishDeleteMode(deleted: Boolean) {
        val count = marked.size
        if (deleted) {
            // removeAll matches by id, so conversations marked before a reload still remove their
            // fresh copies.
            conversations.removeAll(marked)
        }
        marked.clear()
        deleteMode = false
        reloading = true
        notifyDataSetChanged()
        reloading = false
        listener.onDeleteModeChanged(false, if (deleted) count else 0)
    }

    override fun getItemCount(): Int = conversations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(inflater.inflate(R.layout.list_chat_conversation, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(conversations[position])

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.conversation_title)
        private val lastMessage: TextView = view.findViewById(R.id.conversation_last_message)
        private val time: TextView = view.findViewById(R.id.conversation_time)
        private val unread: TextView = view.findViewById(R.id.conversation_unread_count)

        init {
            view.setOnClickListener {
                // A position that is -1 or stale while rows change gives null here, and the tap is
                // ignored.
                val conversation = conversations.getOrNull(bindingAdapterPosition) ?: return@setOnClickListener
                if (deleteMode) {
                    // Toggles the mark: remove returns false when the conversation was not marked,
                    // and then it is added.
                    if (!marked.remove(conversation)) marked.add(conversation)
                    notifyItemChanged(bindingAdapterPosition)
                    listener.onDeleteModeChanged(true, marked.size)
                } else {
                    // Compared before the selection changes, so a tap on the open conversation
                    // reports alreadyOpen as true.
                    val alreadyOpen = conversation == selected
                    if (selectable) setSelectedConversation(conversation)
                    NotificationEventBus.post(ChatListEvent(conversation, alreadyOpen))
                }
            }
            view.setOnLongClickListener {
                val conversation = conversations.getOrNull(bindingAdapterPosition) ?: return@setOnLongClickListener false
                // The temporary entry cannot start delete mode, and a long press during delete
                // mode changes nothing; the press is consumed in every case, so no click follows
                // it.
                if (!deleteMode && conversation !== temporary) {
                    deleteMode = true
                    marked.add(conversation)
                    notifyItemChanged(bindingAdapterPosition)
                    listener.onDeleteModeChanged(true, marked.size)
                }
                true
            }
        }

        fun bind(conversation: ChatConversation) {
            val user = ChatService.getInstance().currentUser
            title.text = if (conversation === temporary) itemView.context.getString(R.string.new_message)
                else conversation.getConversationTitle(user)
            val last = conversation.lastMessage
            // An empty text falls back to the address of the listing the message carries, and then
            // to an empty line.
            lastMessage.text = last?.text?.takeIf { it.isNotEmpty() } ?: last?.property?.address.orEmpty()
            time.text = last?.sentTime?.let { DateUtils.getRelativeTimeSpanString(it.time) } ?: ""
            unread.visibility = if (conversation.hasUnreadMessages()) View.VISIBLE else View.GONE
            unread.text = conversation.unreadMessageCount.toString()
            // Marked rows and, when selectable, the open conversation are both shown through the
            // activated state.
            itemView.isActivated = marked.contains(conversation) || selectable && conversation == selected
        }
    }
}
