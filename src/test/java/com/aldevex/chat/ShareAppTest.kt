/*
 * Shows ChatShareAppDescDialogFragment on a bare FragmentActivity and presses one of its two
 * buttons. Before that, the agent id, agent name and customer short code are stored in preferences
 * and AppConfig is reloaded. Sharing by chat must start ChatContainerActivity for result, with the
 * share flag set and the dialog's "source" argument passed on. Posting online must start a system
 * chooser whose wrapped send intent contains the agent's name, once the share texts have arrived.
 */
package com.aldevex.chat

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.config.AppConfig
import com.aldevex.fragments.ChatShareAppDescDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The share-the-app dialog sends the app by chat (the chat screen in share mode, with where
 * the share started) or posts it online with the agent's share texts from the stand-in
 * (ShareRequest answers onShareReady, ShareUtil builds the chooser).
 */
@RunWith(RobolectricTestRunner::class)
class ShareAppTest {
    @get:Rule
    val standIn = StandInRule()

    private fun showDialog(): FragmentActivity {
        // The agent name stored here is the text the posting test later looks for in the shared
        // message.
        BaseApplication.appPreferences.edit().putString("agentId", "2041").putString("agentName", "Dana Whitfield")
            .putString("mraCustomerShortCode", "aldevex").commit()
        AppConfig.getInstance().updateFromPreferences(BaseApplication.appPreferences)
        // A plain FragmentActivity hosts the dialog, so activities the dialog starts can be read
        // from this host's shadow.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = ChatShareAppDescDialogFragment()
        // "activity_feed" must come out unchanged as the "shareAppSource" extra.
        dialog.arguments = Bundle().apply { putString("source", "activity_feed") }
        dialog.show(activity.supportFragmentManager, ChatShareAppDescDialogFragment.TAG)
        // show commits the fragment transaction asynchronously. Waiting for the view ensures the
        // buttons exist before they are clicked.
        waitFor { dialog.view != null }
        return activity
    }

    @Test
    fun sharingByChatOpensTheChatScreenInShareMode() {
        val activity = showDialog()
        val dialog = activity.supportFragmentManager.findFragmentByTag(ChatShareAppDescDialogFragment.TAG) as ChatShareAppDescDialogFragment
        dialog.requireView().findViewById<android.view.View>(R.id.btn_share_homespotter).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ChatContainerActivity::class.java.name, started.intent.component!!.className)
        assertTrue(started.intent.getBooleanExtra("isShareThisApp", false))
        assertEquals("activity_feed", started.intent.getStringExtra("shareAppSource"))
        // The request code the dialog uses when it starts the chat screen.
        assertEquals(101, started.requestCode)
    }

    @Test
    fun postingOnlineSharesTheAgentsTexts() {
        val activity = showDialog()
        val dialog = activity.supportFragmentManager.findFragmentByTag(ChatShareAppDescDialogFragment.TAG) as ChatShareAppDescDialogFragment
        dialog.requireView().findViewById<android.view.View>(R.id.btn_post_online).performClick()
        // The chooser starts only after the share texts arrive, so the test waits on the
        // application's started activities rather than the host's.
        waitFor { shadowOf(BaseApplication.app).peekNextStartedActivity() != null }
        val chooser = shadowOf(BaseApplication.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Dana Whitfield"))
    }
}
