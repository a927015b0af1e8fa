/*
 * Emits into a LiveData scope the chat conversation with the newest message across all of a
 * contact's phone numbers, or null.
 */
package com.aldevex.contacts.vm

import androidx.lifecycle.LiveDataScope
import com.aldevex.chat.ChatManager
import com.aldevex.chat.models.ChatConversation
import com.aldevex.fragment.AgentContactDetail
import timber.log.Timber

suspend fun LiveDataScope<ChatConversation?>.loadLatestConversation(detail: AgentContactDetail?) {
    try {
        val numbers = detail?.contactPhoneNumbers
            ?.mapNotNull { it?.phoneNumber }
            ?: run {
                // With no contact or no phone list, emit null and stop, so observers still receive
                // a value.
                emit(null); return
            }
        val convos = numbers.mapNotNull { num ->
            try {
                // Each number is fetched separately, so one failing number is logged and skipped
                // without aborting the others.
                ChatManager.getInstance().fetchConversation(num, 5, true).data
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
        // An empty list, because no numbers or every fetch failed, gives null here.
        val latest = convos.maxByOrNull { it.lastMessageSentAt.time }
        emit(latest)
    } catch (e: Exception) {
        Timber.e(e)
        emit(null)
    }
}
