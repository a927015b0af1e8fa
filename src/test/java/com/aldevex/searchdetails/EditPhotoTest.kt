/*
 * A Robolectric test of photo editing from a listing's details. An agent token and the
 * authenticated flag are set before the details screen is built. The test waits for the "Edit
 * Photo" widget and clicks its button, then builds the action screen from the intent that click
 * started. Saving with an empty title raises a dialog. Saving "Kitchen" finishes with `RESULT_OK`,
 * and the standIn rule's server state then has that title on the first photo.
 */
package com.aldevex.searchdetails

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.ListingDetailsActionActivity
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.http.BaseHttpService
import com.aldevex.search.HomeOptions
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * An agent opens a listing's photo from its details and gives it a title; a photo without
 * the required title is refused, and the MLS stand-in keeps the new title.
 */
@RunWith(RobolectricTestRunner::class)
class EditPhotoTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Searches depth-first and returns the first `TextView` whose whole text equals `text`, or
     * null.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun anAgentTitlesAListingPhoto() {
        // Both the token and the authenticated flag are set before the details screen is built,
        // and the test then expects an "Edit Photo" widget.
        BaseApplication.appPreferences.edit().putString("api_token", "tok-dana-trial").commit()
        BaseHttpService.setAuthenticated(true)
        val listing = search(FilterCriteria().apply {
            propertyUids.add("3100101")
            locationSearchType = HomeOptions.SearchType.LIST
        }).single()
        val details = Robolectric.buildActivity(ListingDetailsActivity::class.java,
            Intent(BaseApplication.app, ListingDetailsActivity::class.java).putExtra("com.aldevex.ANNOTATION", listing)).setup().get()
        val widgets = details.findViewById<ViewGroup>(R.id.widget_container)
        waitFor("the agent's photo button") { findText(widgets, "Edit Photo") != null }
        (0 until widgets.childCount).map { widgets.getChildAt(it) }.single { findText(it, "Edit Photo") != null }
            .findViewById<View>(R.id.btn_action).performClick()
        // `nextStartedActivity` takes the intent started by the click. It then builds the action
        // screen.
        val intent = shadowOf(details).nextStartedActivity
        val controller = Robolectric.buildActivity(ListingDetailsActionActivity::class.java, intent).setup()
        val activity = controller.get()
        waitFor("the photo form") { activity.findViewById<View>(R.id.btn_save_photo) != null }
        val title = activity.findViewById<TextInputLayout>(R.id.title_view_container).editText!!

        // No title: refused with the reason, nothing sent.
        title.setText("")
        activity.findViewById<View>(R.id.btn_save_photo).performClick()
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The cast needs the latest dialog to be an `android.app.AlertDialog`. Its message must
        // mention that the title is required.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).message.toString().contains("required"))
        ShadowDialog.getLatestDialog().dismiss()

        title.setText("Kitchen")
        activity.findViewById<View>(R.id.btn_save_photo).performClick()
        waitFor("the saved photo") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The state holds each listing as a map, with `photoDetails` as a list of maps. The first
        // photo carries the new title.
        val photos = standIn.server.state().listing("3100101")["photoDetails"] as List<Map<String, Any?>>
        assertEquals("Kitchen", photos[0]["title"])
    }
}
