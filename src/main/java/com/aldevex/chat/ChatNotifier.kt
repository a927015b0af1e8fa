/*
 * Keeps a listening flag and a pending-update flag that other chat code sets. When listening
 * resumes with an update pending, one event goes to the NotificationEventBus. Both flags are
 * volatile, so a write from another thread is seen.
 */
package com.aldevex.chat

import com.aldevex.chat.events.ChatMessageEvent
import com.aldevex.events.NotificationEventBus

/**
 * Tells the open conversation of chat news: news that came while it was not listening (a push,
 * [setUpdatePending]) is passed on as an update event when it starts listening again.
 */
class ChatNotifier private constructor() {

    @Volatile
    private var listening = false
    @Volatile
    private var updatePending = false

    fun startNotifications() {
        listening = true
        if (updatePending) {
            // The flag is cleared before posting, so each pending update is posted once.
            updatePending = false
            NotificationEventBus.post(ChatMessageEvent(true, false, true))
        }
    }

    fun stopNotifications() {
        // Stopping keeps any pending update for the next start.
        listening = false
    }

    fun isListening(): Boolean = listening

    fun setUpdatePending(pending: Boolean) {
        updatePending = pending
    }

    companion object {
        private val sharedInstance = ChatNotifier()

        @JvmStatic
        fun getInstance(): ChatNotifier = sharedInstance
    }
}
