/*
 * Tests the onboarding tutorial and ShowTitleFragment on the main screen. The tutorial test stores
 * a role and navigates to the tutorial link before the main screen starts, then steps through the
 * dialog with its Next button, checking the page dots, the last page's label and that the dialog
 * closes. The second test swaps ShowTitleFragment into the navigator's container with each flag
 * and checks the header.
 */
package com.aldevex.shell

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.fragments.FragmentNavigator
import com.aldevex.fragments.OnboardingTutorialDialog
import com.aldevex.fragments.ShowTitleFragment
import com.aldevex.util.DeepLinkNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The tutorial link opens the three-page tutorial; ShowTitleFragment shows its header as asked. */
@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun theTutorialLinkShowsThreePagesThenCloses() {
        // The role is stored before the link is followed and before the main screen starts.
        BaseApplication.appPreferences.edit().putString("role", "listHubMember").commit()
        // The link is followed before the main screen exists; the main screen shows the tutorial
        // once it starts.
        DeepLinkNavigator.navigate(Uri.parse("aldevex://tutorial"), true)
        val activity = startMainScreen()
        shadowOf(Looper.getMainLooper()).idle()
        val tutorial = activity.supportFragmentManager.findFragmentByTag(OnboardingTutorialDialog.TAG) as OnboardingTutorialDialog
        val next = tutorial.dialog!!.findViewById<TextView>(R.id.btn_next)

        next.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The first Next moves to the second page's dot.
        assertEquals(R.id.dot_2, tutorial.dialog!!.findViewById<RadioGroup>(R.id.indicator_container).checkedRadioButtonId)
        next.performClick()
        // On the third page the button reads start searching.
        assertEquals(activity.getString(R.string.start_searching), next.text.toString())
        next.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The third Next closes the tutorial, which removes the fragment.
        assertFalse(tutorial.isAdded)
    }

    @Test
    fun showTitleFragmentShowsItsHeaderOnlyWhenAsked() {
        val activity = startMainScreen()
        for (showTitle in listOf(true, false)) {
            val fragment = ShowTitleFragment.newInstance(showTitle)
            // commitNow builds the view at once, so the header can be checked in the same round
            // for true and then for false.
            activity.supportFragmentManager.beginTransaction().replace(FragmentNavigator.fragmentContainer, fragment).commitNow()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(showTitle, fragment.requireView().findViewById<View>(R.id.header_view).visibility == View.VISIBLE)
        }
    }
}
