package com.aldevex.contacts.vm

import com.aldevex.chat.models.ChatMessage

class SentTimeComparator : Comparator<ChatMessage> {
    /**
     * compareValues ranks null lowest, so a null sentTime, if any, sorts last.
     */
    override fun compare(first: ChatMessage, second: ChatMessage): Int {
        // This is flipped from the norm to order these messages newest -> oldest
        return compareValues(second.sentTime, first.sentTime)
    }
}
