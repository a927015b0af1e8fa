/*
 * Calls ChatManager directly on worker threads and switches sides by swapping the stored api
 * token, so one test plays both sender and recipient. The sender's messages join one conversation
 * by carrying its id forward. The recipient then checks the unread count and paging and marks the
 * messages read, and the sender finally sees the read status.
 */
package com.aldevex.chat

import com.aldevex.BaseApplication
import com.aldevex.StandInRule
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatMessage
import com.aldevex.chat.models.ChatParticipant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/**
 * The rules chat rests on, at the chat server: messages come oldest first and page back from the
 * newest; each recipient counts the messages it has not read until it marks them; an empty
 * message is refused.
 */
@RunWith(RobolectricTestRunner::class)
class ChatRulesTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * A getter, so each use calls getInstance again rather than holding one instance across the
     * reset in setUp.
     */
    private val manager get() = ChatManager.getInstance()

    @Before
    fun setUp() {
        // The reset comes before the login, so the session starts from empty chat state.
        resetChat()
        loginAs("dana", "dana-pass")
    }

    /**
     * The ChatService reset follows the token write, so the service starts over after the account
     * switch.
     */
    private fun useToken(token: String) {
        BaseApplication.appPreferences.edit().putString("api_token", token).commit()
        ChatService.getInstance().reset()
    }

    @Test
    fun messagesComeInOrderAndCountAsUnreadUntilRead() {
        val toMarcus = ChatConversation().apply { addParticipant(ChatParticipant.fromPhone("Marcus", "(208) 555-0142")) }
        for (text in listOf("one", "two", "three")) {
            val sent = onWorker { manager.sendMessage(toMarcus, ChatMessage(null, text, null, null, Date(), null)) }
            // Carrying the returned conversation id forward sends the later messages into the same
            // conversation.
            toMarcus.id = sent.data!!.conversationId
        }
        // A whitespace-only text comes back as an error result, not an exception.
        assertTrue(onWorker { manager.sendMessage(toMarcus, ChatMessage(null, " ", null, null, Date(), null)) }.hasError())

        useToken("tok-marcus-trial-ended")
        val atMarcus = onWorker { manager.fetchConversations() }.data!!.single()
        assertEquals(3, atMarcus.unreadMessageCount)
        assertEquals("Dana Whitfield", atMarcus.lastMessage!!.senderName)
        // Paging counts back from the newest message. Offset 0 with count 2 gives the two latest
        // in oldest-first order, and offset 2 gives the one left.
        assertEquals(listOf("two", "three"), onWorker { manager.fetchMessages(atMarcus, 0, 2) }.data!!.messages.map { it.text })
        assertEquals(listOf("one"), onWorker { manager.fetchMessages(atMarcus, 2, 20) }.data!!.messages.map { it.text })

        onWorker { manager.markRead(atMarcus) }
        assertEquals(0, onWorker { manager.fetchConversations() }.data!!.single().unreadMessageCount)

        useToken("tok-dana-trial")
        val atDana = onWorker { manager.fetchMessages(toMarcus, 0, 20) }.data!!
        assertTrue(atDana.messages.all { it.statusState == ChatMessage.STATUS_READ })
    }
}
