/*
 * Shows the conversations in plain two-line ListView rows and reuses a recycled row when one is
 * offered. The list is held, not copied, so changes by the caller appear after
 * notifyDataSetChanged; item ids are positions, so they do not stay with a conversation across
 * changes.
 */
package com.aldevex.chat.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.aldevex.R
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatParticipant

/**
 * The people the user chatted with last, one row per conversation: who it is with and its last
 * message.
 */
class ContactsListAdapter(
    context: Context?,
    private val currentUser: ChatParticipant?,
    private val conversations: List<ChatConversation>
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int = conversations.size

    override fun getItem(position: Int): Any = conversations[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: inflater.inflate(R.layout.list_generic_item_two_lines, parent, false)
        val conversation = conversations[position]
        // The title leaves out currentUser by ChatParticipant equality; a conversation with no
        // last message gets an empty second line.
        view.findViewById<TextView>(android.R.id.text1).setText(conversation.getConversationTitle(currentUser))
        view.findViewById<TextView>(android.R.id.text2).setText(conversation.lastMessage?.text.orEmpty())
        return view
    }
}
