/*
 * Drives ChatContainerActivity under Robolectric against the server held by StandInRule, logged in
 * as dana after resetChat. Tests click through the conversation list, the message screen or the
 * new-message contact picker, then check both the views and the server's chatConversations.
 * openContactsOfANewMessage is shared by two tests and returns with the contacts pager shown. The
 * last test creates and destroys the activity at once, then checks that no ChatMessageFragment was
 * added. The other tests end with pause, stop and destroy.
 */
package com.aldevex.chat

import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.fragments.ChatMessageFragment
import com.aldevex.fragments.ContactVerificationDialog
import com.aldevex.fragments.MessageAnyOneFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.ThreadPoolExecutor

/**
 * The chat screen lists the agent's conversations from the stand-in, the client's reply shows
 * as unread; opening the conversation shows its messages and marks them read; a message sent is
 * stored by the stand-in and comes back on the next load.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Runs before each test: chat state is reset first, then dana logs in, so every test starts
     * signed in as the same user.
     */
    @Before
    fun setUp() {
        resetChat()
        loginAs("dana", "dana-pass")
    }

    /**
     * A RecyclerView row exists only once its holder is bound, so this waits for the holder at
     * position before taking its itemView. The !! relies on that wait having passed.
     */
    private fun row(list: RecyclerView, position: Int): View {
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun anUnreadReplyOpensAndASentMessageComesBack() {
        // createArguments(null, false) opens the container on its conversation list. setup() runs
        // create through resume, so the list is laid out.
        val intent = Intent(BaseApplication.app, ChatContainerActivity::class.java)
            .putExtras(ChatContainerActivity.createArguments(null, false))
        val controller = Robolectric.buildActivity(ChatContainerActivity::class.java, intent).setup()
        val activity = controller.get()

        val conversations = activity.findViewById<RecyclerView>(R.id.chat_conversation_list_view)
        // The count is polled because rows arrive after setup returns. One item means only Avery's
        // seeded conversation, with a visible badge reading "1".
        waitFor { conversations.adapter?.itemCount == 1 }
        val avery = row(conversations, 0)
        assertEquals("Avery Collins", avery.findViewById<TextView>(R.id.conversation_title).text.toString())
        assertEquals("1", avery.findViewById<TextView>(R.id.conversation_unread_count).text.toString())
        assertEquals(View.VISIBLE, avery.findViewById<View>(R.id.conversation_unread_count).visibility)

        avery.performClick()
        // Clicking the row opens the message list. Three items are the seeded messages; after the
        // send below both the adapter and the server hold 4.
        waitFor { activity.findViewById<RecyclerView>(R.id.chat_message_list_view)?.adapter?.itemCount == 3 }
        val messages = activity.findViewById<RecyclerView>(R.id.chat_message_list_view)
        // The waits below re-read this map's "messages" on each check. Opening the conversation
        // must add "301" to every message's readBy list.
        val seeded = standIn.server.state().chatConversations.first()
        waitFor { (seeded["messages"] as List<Map<String, Any?>>).all { "301" in (it["readBy"] as List<*>) } }

        activity.findViewById<EditText>(R.id.chat_input).setText("Yes, 10 works. See you there!")
        activity.findViewById<View>(R.id.btn_send_message).performClick()
        // The server's count is awaited before the adapter's, so the stored message is seen to
        // rise from 3 to 4 and then to show in the list.
        waitFor { (seeded["messages"] as List<*>).size == 4 }
        val fragment = activity.supportFragmentManager.findFragmentByTag(ChatMessageFragment.TAG) as ChatMessageFragment
        waitFor { messages.adapter?.itemCount == 4 }

        // fetchConversations is run through onWorker, off the main thread. The reload shows the
        // sent text as lastMessage and the unread count down from 1 to 0.
        val reloaded = onWorker { ChatManager.getInstance().fetchConversations() }.data!!
        assertEquals("Yes, 10 works. See you there!", reloaded.single().lastMessage!!.text)
        assertEquals(0, reloaded.single().unreadMessageCount)
        // The message fragment keeps the Parcelable conversation it was opened with under
        // "conversations"; c-1 is the seeded one.
        assertEquals("c-1", fragment.arguments!!.getParcelable<com.aldevex.chat.models.ChatConversation>("conversations")!!.id)
        controller.pause().stop().destroy()
    }

    /** The chat list, a new message (its message-anyone prompt closed) and the contacts to add to it. */
    private fun openContactsOfANewMessage(): ActivityController<ChatContainerActivity> {
        val intent = Intent(BaseApplication.app, ChatContainerActivity::class.java)
            .putExtras(ChatContainerActivity.createArguments(null, false))
        val controller = Robolectric.buildActivity(ChatContainerActivity::class.java, intent).setup()
        val activity = controller.get()
        waitFor { activity.findViewById<RecyclerView>(R.id.chat_conversation_list_view).adapter?.itemCount == 1 }

        // The new-conversation button first shows MessageAnyOneFragment as a dialog. It is closed
        // through its close button before btn_add_contact opens the picker whose view_pager is
        // awaited.
        activity.findViewById<View>(R.id.btn_new_conversation).performClick()
        val fragments = activity.supportFragmentManager
        waitFor { fragments.findFragmentByTag(MessageAnyOneFragment.TAG) != null }
        (fragments.findFragmentByTag(MessageAnyOneFragment.TAG) as DialogFragment).requireDialog()
            .findViewById<View>(android.R.id.closeButton).performClick()
        activity.findViewById<View>(R.id.btn_add_contact).performClick()

        waitFor { activity.findViewById<View>(R.id.view_pager) != null }
        return controller
    }

    @Test
    fun aNewConversationWithAContactIsVerifiedAndStored() {
        val controller = openContactsOfANewMessage()
        val activity = controller.get()
        val fragments = activity.supportFragmentManager
        // Page 0 of view_pager is the ListView of all contacts. Jordan Baker is found by name, not
        // position, and clicked with a freshly built row view.
        val all = activity.findViewById<android.view.ViewGroup>(R.id.view_pager).getChildAt(0) as ListView
        val jordan = (0 until all.adapter.count).first { (all.adapter.getItem(it) as com.aldevex.chat.models.ChatParticipant).name == "Jordan Baker" }
        all.performItemClick(all.adapter.getView(jordan, null, all), jordan, 0)

        // Picking the contact lists its numbers; one is expected, and choosing it opens the
        // message input.
        waitFor { activity.findViewById<ListView>(R.id.contact_info_list)?.adapter?.count == 1 }
        val numbers = activity.findViewById<ListView>(R.id.contact_info_list)
        numbers.performItemClick(numbers.adapter.getView(0, null, numbers), 0, 0)

        waitFor { activity.findViewById<EditText>(R.id.chat_input) != null }
        activity.findViewById<EditText>(R.id.chat_input).setText("Hi Jordan, new listings in your area!")
        activity.findViewById<View>(R.id.btn_send_message).performClick()
        // Sending to this new contact shows ContactVerificationDialog; the full name is filled and
        // submitted before anything is stored.
        waitFor { fragments.findFragmentByTag(ContactVerificationDialog.TAG) != null }
        val dialog = (fragments.findFragmentByTag(ContactVerificationDialog.TAG) as DialogFragment).requireDialog()
        dialog.findViewById<EditText>(R.id.contact_full_name).setText("Jordan Baker")
        dialog.findViewById<View>(R.id.btn_submit).performClick()

        val state = standIn.server.state()
        // One seeded conversation plus the new one makes 2, the new one last. Its single message
        // is the sent text, and its last participant id is the chosen number as digits only,
        // "2085550102".
        waitFor { state.chatConversations.size == 2 }
        val stored = state.chatConversations.last()
        assertEquals("Hi Jordan, new listings in your area!", (stored["messages"] as List<Map<String, Any?>>).single()["text"])
        assertEquals("2085550102", (stored["participants"] as List<Map<String, Any?>>).last()["id"])
        controller.pause().stop().destroy()
    }

    @Test
    fun aRecreatedChatKeepsItsScreenAndGoesBackFromIt() {
        val controller = openContactsOfANewMessage()

        // recreate() destroys and rebuilds the activity. The "Find Contacts" title shows the
        // picker came back, and back returns to "New Message" without finishing.
        controller.recreate()
        val activity = controller.get()
        assertEquals("Find Contacts", activity.supportActionBar!!.title)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals("New Message", activity.supportActionBar!!.title)
        controller.pause().stop().destroy()
    }

    @Test
    fun anAccountCheckEndingAfterTheChatIsClosedOpensNothing() {
        onWorker { ChatManager.getInstance().checkAccount() }
        val intent = Intent(BaseApplication.app, ChatContainerActivity::class.java)
            .putExtra("openMessageFragment", true)
            .putExtra("selectedConversation", "c-1?onboarding-required=1")
        // Only create(), then destroy(): the activity never resumes, so any work begun in onCreate
        // ends after it is gone.
        val controller = Robolectric.buildActivity(ChatContainerActivity::class.java, intent).create()
        controller.destroy()

        // Waits until no AsyncTask pool thread is active, then runs pending main-looper work, so
        // late callbacks have run before the fragment check.
        waitFor { (AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor).activeCount == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag(ChatMessageFragment.TAG))
    }
}
