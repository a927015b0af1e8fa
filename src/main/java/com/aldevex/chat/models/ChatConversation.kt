/*
 * Participants are a LinkedHashSet whose membership follows ChatParticipant.equals, which compares
 * ids, so adding a participant whose id is already present leaves the old object in place.
 * recipients and the title are worked out from that set at call time. The conversation's own
 * identity is its id, and until it has one it equals only itself. lastMessageSentAt takes each
 * message's sentTime, or its lastActionTime when unsent, and the latest wins: one message sent at
 * 10:00 plus a draft stamped 10:07 gives 10:07. Parceling writes the fields in one fixed order
 * that CREATOR reads back.
 */
package com.aldevex.chat.models

import android.os.Parcel
import android.os.Parcelable
import com.aldevex.chat.ChatService
import java.util.Date

/**
 * A chat conversation: its participants (the user of this device among them), the messages loaded
 * so far (oldest first), how many the server holds and how many are unread. A conversation the
 * server has not stored yet has no id; a placeholder is one whose recipients are still being
 * chosen.
 */
class ChatConversation() : Parcelable {

    var id: String? = null
    var participants: MutableSet<ChatParticipant> = LinkedHashSet()
        private set
    var messages: MutableList<ChatMessage> = ArrayList()
    var isPlaceholderConversation: Boolean = false
    var totalMessages: Int = 0
    var unreadMessageCount: Int = 0
    var brandedAgentId: String? = null

    /** When the last message was sent; the epoch when there is none. */
    val lastMessageSentAt: Date
        get() = messages.mapNotNull { it.sentTime ?: it.lastActionTime }.maxOrNull() ?: Date(0)

    /** The participants other than the user of this device and the placeholder. */
    val recipients: List<ChatParticipant>
        get() {
            val user = ChatService.getInstance().currentUser
            // A participant is dropped when it equals the user by id, has the user's uuid, or is
            // the placeholder; with no current user, only the placeholder goes.
            return participants.filter { it != user && it != ChatParticipant.getPlaceholderParticipant() && !(user?.uuid != null && it.uuid == user.uuid) }
        }

    /**
     * The last in list order, which need not be the message with the latest time.
     */
    val lastMessage: ChatMessage?
        get() = messages.lastOrNull()

    /**
     * Counts recipients, so the user and the placeholder never make a group: two other people do.
     */
    val isGroupConversation: Boolean
        get() = recipients.size > 1

    fun setIsPlaceHolderConversation(placeholder: Boolean) {
        isPlaceholderConversation = placeholder
    }

    fun setParticipants(participants: Set<ChatParticipant>) {
        // Copied, so later changes to the caller's set do not reach this conversation.
        this.participants = LinkedHashSet(participants)
    }

    fun addParticipant(participant: ChatParticipant) {
        // The placeholder goes as soon as a real participant is added.
        participants.remove(ChatParticipant.getPlaceholderParticipant())
        participants.add(participant)
    }

    /** Puts the verified copies in place of the participants they stand for. */
    fun updateParticipants(verified: List<ChatParticipant>) {
        // A set add keeps the old object when an equal one (same id) is already there; removing
        // first lets each verified copy take its place, moved to the end of the order.
        participants.removeAll(verified.toSet())
        participants.addAll(verified)
    }

    /**
     * False for a conversation that holds only the user and the placeholder.
     */
    fun hasValidParticipants(): Boolean = recipients.isNotEmpty()

    /** The names of the recipients, for a title. */
    fun getConversationTitle(currentUser: ChatParticipant?): String =
        participants.filter { it != currentUser && it != ChatParticipant.getPlaceholderParticipant() }
            .joinToString(", ") { it.displayName }

    fun addMessage(message: ChatMessage) {
        messages.add(message)
    }

    fun removeMessage(message: ChatMessage?) {
        messages.remove(message)
    }

    fun clearMessages() {
        messages.clear()
    }

    fun hasUnreadMessages(): Boolean = unreadMessageCount > 0

    fun hasBrandedAgentId(): Boolean = !brandedAgentId.isNullOrEmpty()

    fun hasPendingPropertyDraft(): Boolean = pendingPropertyDraft != null

    /**
     * The listing of the latest message still marked as a pending draft; null when there is none.
     */
    val pendingPropertyDraft: ChatProperty?
        get() = messages.lastOrNull { it.property?.isDraftPending == true }?.property

    fun removePendingPropertyDraft() {
        // Removes every message that carries a pending draft, not only the latest.
        messages.removeAll { it.property?.isDraftPending == true }
    }

    /**
     * Without an id, two conversations are equal only when they are the same object; with one, any
     * copy that has the same id is equal.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is ChatConversation && id != null && other.id == id

    /**
     * Matches equals: an id-less conversation hashes by identity, so giving it an id while it sits
     * in a hash set or map changes its hash there.
     */
    override fun hashCode(): Int = id?.hashCode() ?: System.identityHashCode(this)

    override fun describeContents(): Int = 0

    /**
     * CREATOR reads the fields back in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeTypedList(participants.toList())
        dest.writeTypedList(messages)
        dest.writeInt(if (isPlaceholderConversation) 1 else 0)
        dest.writeInt(totalMessages)
        dest.writeInt(unreadMessageCount)
        dest.writeString(brandedAgentId)
    }

    companion object {
        /** A new conversation whose recipient is still to be chosen. */
        @JvmStatic
        fun getNewConversationPlaceholder(): ChatConversation = ChatConversation().apply {
            isPlaceholderConversation = true
            // Each call makes a new object with no id, so two placeholders never equal each other;
            // both share the one placeholder participant.
            participants.add(ChatParticipant.getPlaceholderParticipant())
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ChatConversation> {
            override fun createFromParcel(source: Parcel): ChatConversation = ChatConversation().apply {
                id = source.readString()
                // writeToParcel always writes both lists non-null, so the !! holds for parcels
                // made there.
                participants = LinkedHashSet(source.createTypedArrayList(ChatParticipant.CREATOR)!!)
                messages = source.createTypedArrayList(ChatMessage.CREATOR)!!
                isPlaceholderConversation = source.readInt() == 1
                totalMessages = source.readInt()
                unreadMessageCount = source.readInt()
                brandedAgentId = source.readString()
            }

            override fun newArray(size: Int): Array<ChatConversation?> = arrayOfNulls(size)
        }
    }
}
