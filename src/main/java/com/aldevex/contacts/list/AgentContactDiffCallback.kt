package com.aldevex.contacts.list

import androidx.recyclerview.widget.DiffUtil
import com.aldevex.fragment.AgentContact

/**
 * A [DiffUtil.ItemCallback] implementation for use with [ContactListAdapter].
 *
 * Items are the same only when fully equal; contents are compared by id.
 */
object AgentContactDiffCallback: DiffUtil.ItemCallback<AgentContact>() {
    override fun areItemsTheSame(oldItem: AgentContact, newItem: AgentContact): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: AgentContact, newItem: AgentContact): Boolean {
        return oldItem.id == newItem.id
    }
}
