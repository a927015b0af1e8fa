/*
 * A mutable message that the adapters read for layout and status. It keeps the default identity
 * equals, so lists find a message only as the same instance. Times go through a Parcel as epoch
 * milliseconds, with -1 for null. A draft from getPropertyDraftMessage has empty text, no id and
 * lastActionTime set to now, so until it is sent its time comes from lastActionTime.
 */
package com.aldevex.chat.models

import android.os.Parcel
import android.os.Parcelable
import com.aldevex.search.HomeAnnotation
import java.util.Date

/**
 * One chat message. [statusState]: 0 sending, 1 sent, 2 read by the recipients, 4 failed, 5 sending
 * to a group. [sentTime] is null until the server has taken the message.
 */
class ChatMessage(
    var sender: ChatParticipant?,
    var text: String?,
    var id: String?,
    var property: ChatProperty?,
    var lastActionTime: Date?,
    var conversationId: String?
) : Parcelable {

    var sentTime: Date? = null
    /**
     * With these defaults, a message built with only the constructor counts as sent and carries no
     * unread mark.
     */
    var statusState: Int = STATUS_SENT
    /** Read by the user of this device (for a message from someone else). */
    var hasBeenRead: Boolean = true
    var isShareAppMessage: Boolean = false
    /**
     * Makes the status line of an own message show even when it is plainly sent; resendMessage
     * clears it.
     */
    private var showStatus: Boolean = false

    val senderName: String?
        get() = sender?.displayName

    val senderUuid: String?
        get() = sender?.uuid

    fun hasProperty(): Boolean = property != null

    fun showStatusMessage(): Boolean = showStatus

    fun setShowStatusMessage(show: Boolean) {
        showStatus = show
    }

    fun setIsShareAppMessage(shareApp: Boolean) {
        isShareAppMessage = shareApp
    }

    /** Puts a failed message back to sending. */
    fun resendMessage() {
        statusState = STATUS_SENDING
        showStatus = false
    }

    fun isFrom(participant: ChatParticipant?): Boolean =
        participant != null && sender != null && (sender == participant || sender?.uuid != null && sender?.uuid == participant.uuid)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // CREATOR reads the fields back in exactly this sequence.
        dest.writeParcelable(sender, flags)
        dest.writeString(text)
        dest.writeString(id)
        dest.writeParcelable(property, flags)
        dest.writeLong(lastActionTime?.time ?: -1)
        dest.writeString(conversationId)
        dest.writeLong(sentTime?.time ?: -1)
        dest.writeInt(statusState)
        dest.writeInt(if (hasBeenRead) 1 else 0)
        dest.writeInt(if (isShareAppMessage) 1 else 0)
    }

    companion object {
        const val STATUS_SENDING = 0
        const val STATUS_SENT = 1
        const val STATUS_READ = 2
        const val STATUS_FAILED = 4
        const val STATUS_SENDING_GROUP = 5

        /** The unsent message that carries a listing the user is about to share. */
        @JvmStatic
        fun getPropertyDraftMessage(sender: ChatParticipant?, annotation: HomeAnnotation): ChatMessage =
            ChatMessage(sender, "", null, ChatProperty.fromAnnotation(annotation).apply { isDraftPending = true },
                Date(), null)

        /**
         * Turns the -1 written for a missing time back into null.
         */
        private fun date(time: Long): Date? = if (time < 0) null else Date(time)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ChatMessage> {
            override fun createFromParcel(source: Parcel): ChatMessage {
                // readParcelable needs a loader that can find the app's ChatParticipant and
                // ChatProperty classes.
                val loader = ChatMessage::class.java.classLoader
                return ChatMessage(
                    source.readParcelable(loader), source.readString(), source.readString(),
                    source.readParcelable(loader), date(source.readLong()), source.readString()
                ).apply {
                    // Read after the constructor arguments, in the order writeToParcel wrote them.
                    sentTime = date(source.readLong())
                    statusState = source.readInt()
                    hasBeenRead = source.readInt() == 1
                    isShareAppMessage = source.readInt() == 1
                }
            }

            override fun newArray(size: Int): Array<ChatMessage?> = arrayOfNulls(size)
        }
    }
}
