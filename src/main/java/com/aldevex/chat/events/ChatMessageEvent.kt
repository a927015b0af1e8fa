/*
 * The constructor used decides every flag: the private constructor can only be reached through the
 * three public ones, so each kind of event carries its own fixed combination.
 */
package com.aldevex.chat.events

import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatMessage

/**
 * Something happened to chat messages:
 * - a message was sent, or failed ([ChatMessageEvent] (success, message, conversation, newConversation));
 *   not yet acknowledged by the screens;
 * - the messages of [conversation] were marked read (success, conversation); acknowledged;
 * - the server has news, from a push (success, acknowledged, update). An update may bring a
 *   conversation the list does not have yet, so it counts as a new conversation too.
 */
class ChatMessageEvent private constructor(
    private val success: Boolean,
    val isAcknowledged: Boolean,
    val isUpdate: Boolean,
    val isCancelled: Boolean,
    private val newConversation: Boolean,
    val isConversationDeleted: Boolean,
    val isMarkedRead: Boolean,
    val message: ChatMessage?,
    val conversation: ChatConversation?
) {
    constructor(success: Boolean, message: ChatMessage?, conversation: ChatConversation?, newConversation: Boolean) :
        this(success, false, false, false, newConversation, false, false, message, conversation)

    /**
     * Sets itself acknowledged and marked read, and carries no message.
     */
    constructor(success: Boolean, conversation: ChatConversation?) :
        this(success, true, false, false, false, false, true, null, conversation)

    constructor(success: Boolean, acknowledged: Boolean, update: Boolean) :
        this(success, acknowledged, update, false, false, false, false, null, null)

    fun isSuccess(): Boolean = success

    /**
     * isSuccess and isSuccessful return the same flag.
     */
    fun isSuccessful(): Boolean = success

    /**
     * Example: an event from the three-argument update constructor returns true here, although
     * newConversation is passed false.
     */
    fun isNewConversation(): Boolean = newConversation || isUpdate

    /**
     * True for any event built with a conversation, so sent and marked-read events count too;
     * update events carry none and give false.
     */
    fun isConversationUpdate(): Boolean = conversation != null
}
