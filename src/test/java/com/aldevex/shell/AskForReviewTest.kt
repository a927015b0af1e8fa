/*
 * Tests when the prompt asking for a store rating appears on BaseActivity.
 * promptAfterPositiveActions stores a sentiment and, when given an opinion button, also stores a
 * launch history that brings up the opinion prompt first and answers it. It then records positive
 * actions until a new dialog shows or time runs out. The tests then check the dialog's buttons and
 * the preferences that showing or declining the prompt writes.
 */
package com.aldevex.shell

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.BaseActivity
import com.aldevex.viewmodel.ReviewPrefs
import com.aldevex.viewmodel.UserLikesAppSentiment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A user who likes the app is asked for a review right after a positive action, once the
 * stand-in (GET /info/askforreview) agrees; one whose liking is unknown is not. A user of ten
 * launches over two weeks is asked first whether they like the app.
 */
@RunWith(RobolectricTestRunner::class)
class AskForReviewTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * The user does positive things (one every 200 ms) until the prompt shows or the time is up; with
     * an opinion (a button), the user has launched the app ten times over two weeks and first answers
     * the opinion prompt with it.
     */
    private fun promptAfterPositiveActions(sentiment: UserLikesAppSentiment, seconds: Int, opinion: Int? = null): AlertDialog? {
        // The sentiment is stored before the activity is built, so the activity sees it at launch.
        BaseApplication.appPreferences.edit().putString("askForReview_UserLikesApp", sentiment.key).commit()
        if (opinion != null) {
            // Ten launches, the first 15 days ago (15 × 86,400,000 ms), which is over two weeks
            // and brings up the opinion prompt when the activity starts.
            BaseApplication.appPreferences.edit().putInt("appLaunchCount", 10)
                .putLong("appLaunchFirstInstanceDate", System.currentTimeMillis() - 15 * 86_400_000L).commit()
        }
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        // With an opinion, the newest dialog after setup is the opinion prompt, and the given
        // button answers it. Without one, opinionPrompt is null.
        val opinionPrompt = opinion?.let { (ShadowDialog.getLatestDialog() as AlertDialog).apply { getButton(it).performClick() } }
        val deadline = System.currentTimeMillis() + seconds * 1000
        // The identity check ends the loop as soon as any other dialog is newest. Each round
        // sleeps 200 ms, idles, records a positive action and idles again so the answer can come
        // back and the prompt can show.
        while (ShadowDialog.getLatestDialog() === opinionPrompt && System.currentTimeMillis() < deadline) {
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
            ReviewPrefs.markPositiveActionTaken(activity)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Never returns the opinion prompt itself; null means no new dialog appeared before the
        // deadline.
        return (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it !== opinionPrompt }
    }

    @Test
    fun aUserWhoLikesTheAppIsAskedAndCanDecline() {
        val dialog = promptAfterPositiveActions(UserLikesAppSentiment.TRUE, 10)!!
        assertTrue(dialog.isShowing)
        // Showing the prompt records when it was shown.
        assertTrue(ReviewPrefs.getLastPromptDate(BaseApplication.app) > 0)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Declining stores DontShowAgain.
        assertEquals(true, BaseApplication.appPreferences.getBoolean("askForReview_DontShowAgain", false))
        assertEquals(BaseApplication.app.getString(R.string.ask_for_review_dialog_negative_text),
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
    }

    @Test
    fun aUserWhoseLikingIsUnknownIsNotAsked() {
        // With unknown liking and no opinion, about 20 positive actions over 4 seconds bring up no
        // dialog.
        assertNull(promptAfterPositiveActions(UserLikesAppSentiment.UNKNOWN, 4))
    }

    @Test
    fun aUserWhoSaysTheyLikeTheAppIsAskedForAReview() {
        val review = promptAfterPositiveActions(UserLikesAppSentiment.UNKNOWN, 10, DialogInterface.BUTTON_POSITIVE)!!
        assertEquals(BaseApplication.app.getString(R.string.ask_for_review_dialog_positive_text),
            review.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
    }

    @Test
    fun aUserWhoSaysTheyDoNotLikeTheAppIsNotAsked() {
        assertNull(promptAfterPositiveActions(UserLikesAppSentiment.UNKNOWN, 4, DialogInterface.BUTTON_NEGATIVE))
        // A negative answer stores the string "false" as the user's liking.
        assertEquals("false", BaseApplication.appPreferences.getString("askForReview_UserLikesApp", null))
    }
}
