/*
 * Gathers chat candidates from two sources and filters them. [loadDeviceContacts] reads the phone
 * rows of the device's contacts and folds them into one participant per contact id. [search] joins
 * that list with the server contacts cached in [ChatService], keeps those whose name or number
 * matches the typed text, drops duplicates and may put a participant made from the typed number
 * first. Nothing here calls the chat server, so the server contacts are those
 * [ChatManager.fetchConversations] last stored.
 */
package com.aldevex.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import com.aldevex.chat.models.ChatParticipant

/**
 * Finds people to chat with: the device's contacts that have a phone number (with the
 * READ_CONTACTS permission), the user's contacts on the chat server, and any phone number typed in.
 */
object ChatContactSearch {

    /** The device's contacts with a phone number, by name; empty without the permission. */
    @JvmStatic
    fun loadDeviceContacts(context: Context): MutableList<ChatParticipant> {
        val contacts = LinkedHashMap<String, ChatParticipant>()
        // Checking first gives an empty list where the contacts query would throw a
        // SecurityException.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return ArrayList()
        }
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE
        )
        // Rows come sorted by display name, and the LinkedHashMap keeps the order in which each
        // contact id first shows up, so the result stays alphabetical; use closes the cursor, and
        // a null cursor leaves the list empty.
        context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")?.use { cursor ->
            while (cursor.moveToNext()) {
                val contactId = cursor.getString(0) ?: continue
                val number = cursor.getString(2) ?: continue
                val label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.resources, cursor.getInt(3), "").toString()
                // A contact has one row per number: only its first row creates the participant,
                // from that row's name and number, and sortIndex holds the contact id.
                val contact = contacts.getOrPut(contactId) {
                    ChatParticipant.fromPhone(cursor.getString(1), number).apply { sortIndex = contactId }
                }
                // Each number is keyed by its type label, or by the number itself when the label
                // is empty, so of two numbers with the same label only the last one read is kept.
                contact.otherPhoneNumbers[label.ifEmpty { number }] = number
            }
        }
        return ArrayList(contacts.values)
    }

    /**
     * Contacts whose name or number holds [filter]; a typed number of 10 or more digits is offered
     * as a participant of its own. [deviceOnly] leaves out the chat server's contacts.
     */
    @JvmStatic
    fun search(context: Context?, filter: String, deviceOnly: Boolean): List<ChatParticipant>? {
        if (context == null) return null
        // A blank filter trims to the empty string, which every name contains, so it matches all
        // candidates.
        val query = filter.trim().lowercase()
        val digits = ChatParticipant.digits(filter)
        // Device contacts come before server contacts, so distinct keeps the device copy of a
        // participant that is equal in both lists.
        val candidates = loadDeviceContacts(context) + if (deviceOnly) emptyList() else ChatService.getInstance().getContacts()
        val found = candidates.filter { contact ->
            contact.displayName.lowercase().contains(query) ||
                digits.length >= 3 && contact.phoneNumber?.let { ChatParticipant.digits(it).contains(digits) } == true
        }.distinct().toMutableList()
        if (digits.length >= 10 && found.none { it.id == digits }) {
            found.add(0, ChatParticipant.fromPhone(null, filter.trim()))
        }
        return found
    }
}
