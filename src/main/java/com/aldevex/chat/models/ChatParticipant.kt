/*
 * Identity is the id alone: equals and hashCode ignore every other field, so a set or map keeps
 * one participant per id, and participants without an id all equal each other. For phone contacts
 * the id is the number passed through digits, so the same number written in different formats
 * matches. displayName and getInitials build what rows show from whichever name fields are filled.
 */
package com.aldevex.chat.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A person in a chat: a user of the chat server (uuid), or a contact reached by phone number. Two
 * participants are the same when their ids are; a phone contact's id is its digits.
 */
class ChatParticipant(var id: String?, var name: String?) : Parcelable {

    var uuid: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var fullName: String? = null
    var phoneNumber: String? = null
    var email: String? = null
    var avatarUrl: String? = null
    /** "verified-agent", "agent", "consumer" or "contact". */
    var type: String? = null
    var isVerified: Boolean = false
    var isNameConfirmed: Boolean = false
    var isSelected: Boolean = false
    var sortIndex: String? = null
    /** Other numbers of a device contact, by label. */
    val otherPhoneNumbers: MutableMap<String, String> = LinkedHashMap()

    /**
     * Example: a blank name, no fullName and phoneNumber "555 0100" display as "555 0100"; with
     * nothing set the result is an empty string.
     */
    val displayName: String
        get() = name?.takeIf { it.isNotBlank() } ?: fullName?.takeIf { it.isNotBlank() } ?: phoneNumber ?: ""

    fun hasFullName(): Boolean = !fullName.isNullOrBlank()

    /**
     * Takes the first two words that start with a letter and upper-cases their first letters: "ann
     * lee smith" gives "AL"; a name with no such word, such as a bare number, gives null.
     */
    fun getInitials(): String? =
        displayName.split(' ').filter { it.isNotBlank() && it[0].isLetter() }.take(2)
            .joinToString("") { it.substring(0, 1).uppercase() }.ifEmpty { null }

    /** Sets the number this participant is reached at; the label keeps it among the other numbers. */
    fun setParticipantPhone(label: String?, number: String?) {
        phoneNumber = number
        // Only a participant without an id takes one from the number, so the first number fixes
        // identity and later calls leave id and hash alone.
        if (id == null && number != null) id = digits(number)
        // Without a label the number is still used, but it is not kept in otherPhoneNumbers.
        if (label != null && number != null) otherPhoneNumbers[label] = number
    }

    override fun equals(other: Any?): Boolean = other is ChatParticipant && other.id == id

    /**
     * All id-less participants share hash 0, consistent with their being equal.
     */
    override fun hashCode(): Int = id?.hashCode() ?: 0

    override fun toString(): String = "ChatParticipant($id, $name)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(uuid)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(fullName)
        dest.writeString(phoneNumber)
        dest.writeString(email)
        dest.writeString(avatarUrl)
        dest.writeString(type)
        dest.writeInt(if (isVerified) 1 else 0)
        dest.writeInt(if (isNameConfirmed) 1 else 0)
        dest.writeInt(if (isSelected) 1 else 0)
        dest.writeString(sortIndex)
        // Last field written; CREATOR reads every field back in this same order.
        dest.writeMap(otherPhoneNumbers as Map<*, *>)
    }

    companion object {
        /**
         * One shared instance with id "placeholder"; any participant with that id equals it.
         */
        private val placeholder = ChatParticipant("placeholder", "")

        @JvmStatic
        fun create(): ChatParticipant = ChatParticipant(null, null)

        /** The stand-in participant of a conversation that has no recipient yet. */
        @JvmStatic
        fun getPlaceholderParticipant(): ChatParticipant = placeholder

        /** A contact reached at [phone]. */
        @JvmStatic
        fun fromPhone(name: String?, phone: String): ChatParticipant =
            ChatParticipant(digits(phone), name).apply { phoneNumber = phone; type = "contact" }

        /**
         * Keeps only the digits, then drops a leading 1 from an eleven-digit result: "+1 (555)
         * 010-0199" becomes 15550100199 and then 5550100199; ten digits pass through unchanged.
         */
        @JvmStatic
        fun digits(phone: String): String = phone.filter { it.isDigit() }.let { if (it.length == 11 && it[0] == '1') it.substring(1) else it }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ChatParticipant> {
            override fun createFromParcel(source: Parcel): ChatParticipant =
                ChatParticipant(source.readString(), source.readString()).apply {
                    uuid = source.readString()
                    firstName = source.readString()
                    lastName = source.readString()
                    fullName = source.readString()
                    phoneNumber = source.readString()
                    email = source.readString()
                    avatarUrl = source.readString()
                    type = source.readString()
                    isVerified = source.readInt() == 1
                    isNameConfirmed = source.readInt() == 1
                    isSelected = source.readInt() == 1
                    sortIndex = source.readString()
                    // readHashMap gives an untyped map; the cast assumes the string labels and
                    // numbers that writeToParcel wrote.
                    @Suppress("UNCHECKED_CAST")
                    otherPhoneNumbers.putAll(source.readHashMap(ChatParticipant::class.java.classLoader) as Map<String, String>)
                }

            override fun newArray(size: Int): Array<ChatParticipant?> = arrayOfNulls(size)
        }
    }
}
