/*
 * Keeps its own copy of the conversation's messages, so later changes reach the rows only through
 * addMessage, removeMessage and the other mutators, each telling RecyclerView which rows it
 * touched. Items are the messages by index, plus one status row at the end while statusText is
 * set, so item positions equal message indexes. updateMessage sends a STATUS_ONLY payload that
 * makes the holder redraw only the sending-state line. Any other bind redraws the whole row. Taps
 * on a row or its listing card go through ChatAdapterCallbacks with the holder's position at tap
 * time.
 */
package com.aldevex.chat.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.R
import com.aldevex.chat.ChatService
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatMessage

/**
 * The messages of a conversation, oldest first: the user's own on the right with their sending
 * state, the others' on the left with the sender's name and a mark while unread. A message with a
 * listing shows the listing's card; a status line may follow the last message.
 */
class ChatMessageAdapter(
    context: Context,
    conversation: ChatConversation?,
    listener: ChatAdapterCallbacks.Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val callbacks = ChatAdapterCallbacks(listener)
    /**
     * A copy made once at construction: a null conversation starts it empty, and adding to
     * conversation.messages later does not reach this list.
     */
    private val messages = ArrayList<ChatMessage>(conversation?.messages.orEmpty())
    private var statusText: String? = null

    /**
     * getOrNull turns an out-of-range position into null instead of throwing, including the -1 a
     * holder reports while its row is leaving.
     */
    fun getMessage(position: Int): ChatMessage? = messages.getOrNull(position)

    fun clear() {
        messages.clear()
        notifyDataSetChanged()
    }

    fun addMessages(list: List<ChatMessage>) {
        messages.addAll(list)
        notifyDataSetChanged()
    }

    fun addMessage(message: ChatMessage) {
        messages.add(message)
        // The new message becomes the last item before the status row, so only its index is
        // announced; a status row showing moves down by one.
        notifyItemInserted(messages.size - 1)
    }

    fun removeMessage(message: ChatMessage?) {
        // ChatMessage does not override equals, so this finds the very same instance, not an
        // equal-looking copy; a message not in the list, or null, is ignored.
        val index = messages.indexOf(message)
        if (index >= 0) removeAt(index)
    }

    /**
     * Precondition: position must be a message index; anything else makes ArrayList.removeAt
     * throw.
     */
    fun removeAt(position: Int) {
        messages.removeAt(position)
        notifyItemRemoved(position)
    }

    /** Shows the new state of a message already in the list. */
    fun updateMessage(message: ChatMessage?) {
        // Matched by identity, as in removeMessage; the STATUS_ONLY payload makes onBindViewHolder
        // redraw only that row's status line.
        val index = messages.indexOf(message)
        if (index >= 0) notifyItemChanged(index, STATUS_ONLY)
    }

    fun refresh() = notifyDataSetChanged()

    /** A line under the messages (such as "Verifying names..."); null takes it away. */
    fun setStatusText(status: String?) {
        statusText = status
        // A full refresh, because the item count changes by one when the status row appears or
        // goes.
        notifyDataSetChanged()
    }

    /** Where the first row sits after a reload: at the top of the list. */
    fun getItemOffset(): Int = 0

    /**
     * Example: 4 messages plus a status line give 5 items, with the status at position 4.
     */
    override fun getItemCount(): Int = messages.size + if (statusText != null) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < messages.size) TYPE_MESSAGE else TYPE_STATUS

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_STATUS) {
            // The status layout's root view is itself the TextView, which onBindViewHolder relies
            // on when it casts itemView.
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.list_chat_status, parent, false)) {}
        } else {
            MessageHolder(inflater.inflate(R.layout.list_chat_message, parent, false))
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MessageHolder) holder.bind(messages[position], false) else (holder.itemView as TextView).text = statusText
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // A payload list holding STATUS_ONLY rebinds only the status; an empty list, meaning a
        // full change, falls through to the complete bind.
        if (holder is MessageHolder && payloads.contains(STATUS_ONLY)) holder.bind(messages[position], true)
        else onBindViewHolder(holder, position)
    }

    inner class MessageHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val bubble: LinearLayout = view.findViewById(R.id.message_bubble)
        private val sender: TextView = view.findViewById(R.id.message_sender)
        private val text: TextView = view.findViewById(R.id.message_text)
        private val property: TextView = view.findViewById(R.id.web_image_pager)
        private val status: TextView = view.findViewById(R.id.message_status)
        private val unread: View = view.findViewById(R.id.message_unread_mark)

        init {
            // The position is read when the tap happens, not at bind time, so a row that has moved
            // reports where it is now.
            view.setOnClickListener { callbacks.onClick(it, bindingAdapterPosition) }
            property.setOnClickListener { callbacks.onClick(it, bindingAdapterPosition) }
        }

        fun bind(message: ChatMessage, statusOnly: Boolean) {
            // A message with no sender counts as the user's own; isFrom matches the current user
            // by participant id or by uuid.
            val own = message.isFrom(ChatService.getInstance().currentUser) || message.sender == null
            if (!statusOnly) {
                (itemView as LinearLayout).gravity = if (own) Gravity.END else Gravity.START
                bubble.setBackgroundResource(if (own) R.drawable.chat_bubble_own else R.drawable.chat_bubble_other)
                sender.visibility = if (own) View.GONE else View.VISIBLE
                sender.text = message.senderName
                text.visibility = if (message.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                text.text = message.text
                // Unread messages from others are bold and carry the mark; the user's own messages
                // never do, whatever hasBeenRead says.
                text.setTypeface(null, if (!own && !message.hasBeenRead) Typeface.BOLD else Typeface.NORMAL)
                unread.visibility = if (!own && !message.hasBeenRead) View.VISIBLE else View.GONE
                val listing = message.property
                property.visibility = if (listing != null) View.VISIBLE else View.GONE
                // The listing card shows the address, or the listing key when there is no address.
                property.text = listing?.address ?: listing?.listingKey
            }
            val failed = message.statusState == ChatMessage.STATUS_FAILED
            // Others' messages never show a status. The user's own show it while sending or after
            // a failure, or when showStatusMessage is set; otherwise a sent or read message keeps
            // it hidden.
            val showStatus = own && (failed || message.showStatusMessage() || message.statusState == ChatMessage.STATUS_SENDING
                || message.statusState == ChatMessage.STATUS_SENDING_GROUP)
            status.visibility = if (showStatus) View.VISIBLE else View.GONE
            // The text is set even when the line is hidden. Example: state 1 (sent) with sentTime
            // five minutes ago falls to the else branch and reads as a relative span such as "5
            // minutes ago"; without sentTime it reads as the generic sent string.
            status.text = when (message.statusState) {
                ChatMessage.STATUS_FAILED -> itemView.context.getString(R.string.chat_message_failed)
                ChatMessage.STATUS_SENDING, ChatMessage.STATUS_SENDING_GROUP -> itemView.context.getString(R.string.chat_message_sending)
                ChatMessage.STATUS_READ -> itemView.context.getString(R.string.chat_message_read)
                else -> message.sentTime?.let { DateUtils.getRelativeTimeSpanString(it.time).toString() }
                    ?: itemView.context.getString(R.string.chat_message_sent)
            }
        }
    }

    companion object {
        private const val TYPE_MESSAGE = 0
        private const val TYPE_STATUS = 1
        private const val STATUS_ONLY = "status_view_only_updates"
    }
}
