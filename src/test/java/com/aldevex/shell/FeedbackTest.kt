/*
 * Tests the feedback dialog that the ContactUs menu option opens on the main screen. openFeedback
 * posts the option on the event bus, runs the looper so the fragment is added, and returns the
 * dialog's window view for finding fields. The tests then check the StandInRule server's feedback
 * list after submitting text and after submitting nothing.
 */
package com.aldevex.shell

import android.os.Looper
import android.view.View
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.events.NotificationEventBus
import com.aldevex.fragments.FeedbackDialogFragment
import com.aldevex.views.ContactMenuOption
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The menu's Contact us opens the feedback dialog, which sends to the stand-in's /feedback. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @get:Rule
    val standIn = StandInRule()

    private fun openFeedback(): View {
        val activity = startMainScreen()
        NotificationEventBus.post(ContactMenuOption.ContactUs)
        // Idling runs the bus delivery and the fragment transaction, so the fragment can be found
        // by tag right after.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag(FeedbackDialogFragment.TAG) as FeedbackDialogFragment
        return fragment.dialog!!.window!!.decorView
    }

    @Test
    fun feedbackIsSentToTheServer() {
        val dialog = openFeedback()
        dialog.findViewById<TextInputLayout>(R.id.app_feedback_wrapper).editText!!.setText("The map is great")
        dialog.findViewById<View>(R.id.submit_button).performClick()

        // Sending happens off the main thread, so the test polls the server until a message
        // arrives.
        waitFor { standIn.server.state().feedback.isNotEmpty() }
        // The sent message is the typed text followed by a version line.
        assertTrue((standIn.server.state().feedback[0]["message"] as String).startsWith("The map is great\nVersion: 1.0"))
    }

    @Test
    fun emptyFeedbackIsNotSent() {
        val dialog = openFeedback()
        dialog.findViewById<View>(R.id.submit_button).performClick()
        // The sleep and idle give any send time to happen, so the empty server list shows nothing
        // was sent, not just nothing yet.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Please enter your feedback", dialog.findViewById<TextInputLayout>(R.id.app_feedback_wrapper).error)
        assertTrue(standIn.server.state().feedback.isEmpty())
    }
}
