/*
 * A plain holder posted with the step's type and data; nothing is derived from the fields.
 */
package com.aldevex.chat.events

import android.util.Pair
import android.view.View
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatParticipant

/**
 * A step of choosing a contact for [conversation]: the add-contact button (AddContact), a contact
 * picked from the list (ContactSelected, with the views for a shared-element transition) or one of
 * its phone numbers (PhoneSelected).
 */
class ChatContactEvent(
    val participant: ChatParticipant?,
    val conversation: ChatConversation?,
    val type: EventType,
    sharedElements: List<*>?
) {
    enum class EventType { ContactSelected, PhoneSelected, AddContact }

    /**
     * The cast is unchecked, so a list of other elements passes here and fails only where an
     * element is used as Pair<View, String>.
     */
    @Suppress("UNCHECKED_CAST")
    val sharedElements: List<Pair<View, String>>? = sharedElements as List<Pair<View, String>>?
}
