/*
 * Turns each contact detail into a fresh LiveData that loads its latest conversation on the IO
 * dispatcher, matching the shape a switchMap function needs.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.aldevex.chat.models.ChatConversation
import com.aldevex.fragment.AgentContactDetail
import kotlinx.coroutines.Dispatchers

class ConversationSwitchMap :
    Function<AgentContactDetail?, LiveData<ChatConversation?>> {

    override fun apply(detail: AgentContactDetail?): LiveData<ChatConversation?> =

        liveData(
            context = Dispatchers.IO
        ) {
            // A null detail leads to null being emitted at once, without any fetch.
            loadLatestConversation(detail)
        }
}
