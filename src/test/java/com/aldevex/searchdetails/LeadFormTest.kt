/*
 * A Robolectric test of the request-info form inside a listing's details. The form's fields are
 * found by their tags, and submit is the form's only `ProgressTextView` child. The first submit
 * has no name and is checked twice: the name field gets an error, and the standIn rule's server
 * records no lead. The second, filled submit must reach the server as one "info" lead for 3100104,
 * after which the form drops its fields.
 */
package com.aldevex.searchdetails

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.search.HomeOptions
import com.aldevex.widgets.ProgressTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The request-info form of a listing's details. A form without the required name is refused
 * by the form; a filled one reaches the lead stand-in for that listing.
 */
@RunWith(RobolectricTestRunner::class)
class LeadFormTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun aRequestWithoutANameIsRefusedAndAFilledOneReachesTheLeadServer() {
        val listing = search(FilterCriteria().apply {
            propertyUids.add("3100104")
            locationSearchType = HomeOptions.SearchType.LIST
        }).single()
        val activity = Robolectric.buildActivity(ListingDetailsActivity::class.java,
            Intent(BaseApplication.app, ListingDetailsActivity::class.java).putExtra("com.aldevex.ANNOTATION", listing)).setup().get()
        waitFor("the request form") { activity.findViewById<ViewGroup>(R.id.request_more_info_container) != null }
        val form = activity.findViewById<ViewGroup>(R.id.request_more_info_container)
        val name = form.findViewWithTag<EditText>("name")
        val email = form.findViewWithTag<EditText>("email")
        // The submit control is the form's only direct `ProgressTextView` child; `single` fails
        // otherwise.
        val submit = (0 until form.childCount).map { form.getChildAt(it) }.single { it is ProgressTextView }

        email.setText("pat.lee@example.com")
        submit.performClick()
        // The form marks the missing name on the field itself.
        assertNotNull(name.error)
        // A lead that never arrives can't be waited for, so a short pause gives a wrongly sent
        // request time to land before the empty check.
        Thread.sleep(200)
        assertTrue(standIn.server.state().leads.isEmpty())

        name.setText("Pat Lee")
        submit.performClick()
        waitFor("the lead") { standIn.server.state().leads.isNotEmpty() }
        val lead = standIn.server.state().leads.single()
        assertEquals("info", lead["type"])
        // The lead is tied to the listing by its uid, alongside the type and the entered fields.
        assertEquals("3100104", lead["listingUid"])
        assertEquals("Pat Lee", lead["name"])
        assertEquals("pat.lee@example.com", lead["email"])
        // The form then shows its success message in place of the fields.
        waitFor("the success message") { form.findViewWithTag<View>("name") == null }
    }
}
