/*
 * Covers two profile flows on the main screen: an agent replaces the photo through edit, the
 * system picker and crop, and a consumer adds an agent from the roster and then removes them.
 * Screens are opened by posting events on NotificationEventBus, found by tag through shown, and
 * driven by clicks in the dialog's window or the fragment's view. Results are checked in the app
 * preferences and in the agent record of the StandInRule's server, read under its state's lock.
 * Each step waits for the next fragment to resume before touching it, because the screens appear
 * asynchronously.
 */
package com.aldevex.feedprofile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.events.MenuSelectEvent
import com.aldevex.events.NotificationEventBus
import com.aldevex.fragments.AgentBrandPromptFragment
import com.aldevex.fragments.AgentDetailsFragment
import com.aldevex.fragments.AgentProfileFragment
import com.aldevex.fragments.AgentRosterFragment
import com.aldevex.fragments.CropPhotoFragment
import com.aldevex.fragments.EditProfileFragment
import com.aldevex.shell.startMainScreen
import com.aldevex.shell.waitFor
import com.aldevex.tasks.AgentBrandingPrefs
import com.aldevex.views.ContactMenuOption
import com.aldevex.views.NavigationMenuView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The signed-in agent's profile from the main screen's agent picture: the agent replaces the
 * photo (edit profile, crop, upload to the stand-in), and the profile loaded again from the stand-in
 * shows the new photo. A consumer picks an agent from the roster, and the bar gains the agent;
 * removed, the agent leaves the screen and the bar.
 */
@RunWith(RobolectricTestRunner::class)
class AgentProfileTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * The cast is unchecked because of type erasure, so a fragment of another type only fails
     * where the caller uses it; a missing tag gives null.
     */
    private fun <T> FragmentActivity.shown(tag: String): T? {
        @Suppress("UNCHECKED_CAST")
        return supportFragmentManager.findFragmentByTag(tag) as T?
    }

    @Test
    fun aNewPhotoIsKeptByTheServerAndShownAgain() {
        signInAsDana()
        // The branding prefs fill asynchronously, so agentName is awaited before the main screen
        // starts.
        AgentBrandingPrefs.updateAgent("2041", false)
        waitFor { BaseApplication.appPreferences.getString("agentName", null) == "Dana Whitfield" }

        val main = startMainScreen()
        NotificationEventBus.post(MenuSelectEvent(NavigationMenuView.MenuButton.AgentPicture))
        waitFor { main.shown<AgentProfileFragment>(AgentProfileFragment.TAG)?.isResumed == true }
        val profile = main.shown<AgentProfileFragment>(AgentProfileFragment.TAG)!!
        // The profile may be shown as a dialog or inline, so the dialog's decor view is used when
        // there is one, otherwise the fragment's own view; the later screens are searched the same
        // way.
        val profileView = profile.dialog?.window?.decorView ?: profile.requireView()
        assertEquals("Dana Whitfield", profileView.findViewById<TextView>(R.id.agent_name).text.toString())

        // The agent's own profile can be edited; the picked image goes to the crop screen.
        profileView.findViewById<android.view.View>(R.id.btn_edit_profile).performClick()
        waitFor { main.shown<EditProfileFragment>(EditProfileFragment.TAG)?.isResumed == true }
        // A real 120 by 80 PNG in the cache gives the picker result a file to read, and its
        // unequal sides let the check below see that the crop made it square.
        val picked = File(main.cacheDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val edit = main.shown<EditProfileFragment>(EditProfileFragment.TAG)!!
        (edit.dialog?.window?.decorView ?: edit.requireView()).findViewById<android.view.View>(R.id.btn_change_photo).performClick()
        // The change-photo button starts a GET_CONTENT activity for a result. The shadow records
        // that intent, and receiveResult hands back the file's URI as if it had been picked.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        waitFor { main.shown<CropPhotoFragment>(CropPhotoFragment.TAG)?.isResumed == true }
        val crop = main.shown<CropPhotoFragment>(CropPhotoFragment.TAG)!!
        (crop.dialog?.window?.decorView ?: crop.requireView()).findViewById<android.view.View>(R.id.btn_save_photo).performClick()
        // The crop fragment leaving the manager marks the save and upload as finished.
        waitFor { main.shown<CropPhotoFragment>(CropPhotoFragment.TAG) == null }

        // The stand-in keeps the square crop as the agent's photo, under a new address the app now shows.
        val photoUrl = BaseApplication.appPreferences.getString("agentPhoto", null)!!
        val agent = synchronized(standIn.server.state()) { standIn.server.state().agent("2041")!! }
        assertEquals(agent["photoUrl"], photoUrl)
        // The stored bytes decode to 80 by 80: the 120 by 80 source cropped to a square of its
        // shorter side.
        val kept = android.graphics.BitmapFactory.decodeByteArray(agent["photoPng"] as ByteArray, 0, (agent["photoPng"] as ByteArray).size)
        assertEquals(80 to 80, kept.width to kept.height)

        // Loaded again from the server, the profile carries the new photo.
        BaseApplication.appPreferences.edit().remove("agentPhoto").commit()
        AgentBrandingPrefs.updateAgent("2041", true)
        waitFor { BaseApplication.appPreferences.getString("agentPhoto", null) == photoUrl }
        // Only the start of the address is fixed, so startsWith is used rather than equality.
        assertTrue(photoUrl.startsWith(standIn.server.url() + "/agent/photo/2041"))
    }

    @Test
    fun aConsumerSetsAnAgentOfTheRosterAsTheirAgentAndRemovesThem() {
        // Nothing signs in here, so the app runs as a consumer and the agent button starts hidden.
        val main = startMainScreen()
        val agentButton = main.findViewById<NavigationMenuView>(R.id.navigation_menu).findViewWithTag<android.view.View>(NavigationMenuView.MenuButton.AgentPicture)
        assertEquals(android.view.View.GONE, agentButton.visibility)

        NotificationEventBus.post(ContactMenuOption.AgentRoster)
        // The roster fills asynchronously, and four rows show that the server's list has arrived.
        waitFor { main.shown<AgentRosterFragment>(AgentRosterFragment.TAG)?.view?.findViewById<android.widget.ListView>(R.id.agent_roster_list)?.adapter?.count == 4 }
        val roster = main.shown<AgentRosterFragment>(AgentRosterFragment.TAG)!!.requireView().findViewById<android.widget.ListView>(R.id.agent_roster_list)
        // With a null view, performItemClick still selects position 0, the roster's first agent,
        // whose ID the assertion below expects.
        roster.performItemClick(null, 0, 0)
        waitFor { main.shown<AgentDetailsFragment>(AgentDetailsFragment.TAG)?.isResumed == true }
        val details = main.shown<AgentDetailsFragment>(AgentDetailsFragment.TAG)!!
        (details.dialog?.window?.decorView ?: details.requireView()).findViewById<android.view.View>(R.id.btn_set_as_agent).performClick()
        // agentId is written by the click itself, while the bar's button only turns visible later,
        // hence the wait after it.
        assertEquals("2041", BaseApplication.appPreferences.getString("agentId", null))
        waitFor { agentButton.visibility == android.view.View.VISIBLE }

        // Signed out, the stand-in confirms the removal; after OK the profile closes and the bar loses the agent.
        NotificationEventBus.post(MenuSelectEvent(NavigationMenuView.MenuButton.AgentPicture))
        waitFor { main.shown<AgentProfileFragment>(AgentProfileFragment.TAG)?.isResumed == true }
        val profile = main.shown<AgentProfileFragment>(AgentProfileFragment.TAG)!!
        (profile.dialog?.window?.decorView ?: profile.requireView()).findViewById<android.view.View>(R.id.btn_remove_preferred_agent).performClick()
        // A lambda, so the prompt and its button are looked up afresh on each call; before the
        // prompt exists it yields null and the wait keeps polling.
        val okay = { main.shown<AgentBrandPromptFragment>(AgentBrandPromptFragment.TAG)?.let { it.dialog?.window?.decorView ?: it.view }?.findViewById<android.view.View>(R.id.prompt_button_okay) }
        waitFor { okay()?.visibility == android.view.View.VISIBLE }
        okay()!!.performClick()
        // The profile leaving the manager shows the removal has completed before the bar is
        // checked.
        waitFor { main.shown<AgentProfileFragment>(AgentProfileFragment.TAG) == null }
        assertEquals(android.view.View.GONE, agentButton.visibility)
    }
}
