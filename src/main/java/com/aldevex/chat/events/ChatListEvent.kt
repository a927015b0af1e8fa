/*
 * Each public constructor fixes eventType and fills only the fields its kind uses, leaving the
 * rest false or null: a ConversationSelected event always has isLoaded false, and a ListLoaded
 * event always has isAlreadyOpen false.
 */
package com.aldevex.chat.events

import com.aldevex.chat.models.ChatConversation

/**
 * From the conversation list: the list has loaded (ListLoaded: whether it loaded, whether it has
 * conversations, and the conversation to open, if any), or a conversation was picked
 * (ConversationSelected: null for a new conversation; alreadyOpen when it is the one shown).
 */
class ChatListEvent private constructor(
    val type: EventType,
    val isLoaded: Boolean,
    private val hasConversations: Boolean,
    val conversation: ChatConversation?,
    val isAlreadyOpen: Boolean
) {
    enum class EventType { ListLoaded, ConversationSelected }

    /**
     * ConversationAdapter builds this on a tap and works out alreadyOpen before the selection
     * changes.
     */
    constructor(conversation: ChatConversation?, alreadyOpen: Boolean) :
        this(EventType.ConversationSelected, false, false, conversation, alreadyOpen)

    constructor(loaded: Boolean, hasConversations: Boolean) :
        this(EventType.ListLoaded, loaded, hasConversations, null, false)

    constructor(loaded: Boolean, hasConversations: Boolean, conversation: ChatConversation?) :
        this(EventType.ListLoaded, loaded, hasConversations, conversation, false)

    /**
     * Returns the same value as type.
     */
    val eventType: EventType
        get() = type

    fun hasConversations(): Boolean = hasConversations

    /** A loaded list is the moment to ask for the contacts permission. */
    fun hasContactsPermission(): Boolean = isLoaded
}
