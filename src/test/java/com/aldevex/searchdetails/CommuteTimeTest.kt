/*
 * A Robolectric test of the commute widget's action screen. A single listing is fetched by uid and
 * opened in `ListingDetailsActionActivity` with a `CommuteTime` widget action. Places are then
 * added through the form by `addPlace`. `CommuteManager` holds the saved places across screens.
 * The listing's details screen later fills in travel times on the same `CommuteTime` object read
 * earlier.
 */
package com.aldevex.searchdetails

import android.content.Intent
import android.widget.EditText
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.ListingDetailsActionActivity
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.commute.constants.CommuteType
import com.aldevex.commutes.CommuteManager
import com.aldevex.listingdetails.WidgetType
import com.aldevex.listingdetails.events.WidgetActionEvent
import com.aldevex.search.HomeOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * From a listing's commute widget, a place is added by geocoding its address (one outside the
 * market is refused), and the listing's details then show the travel times to it.
 */
@RunWith(RobolectricTestRunner::class)
class CommuteTimeTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun aGeocodedPlaceIsAddedAndTheListingShowsItsTravelTimes() {
        // A LIST search for one uid returns only that listing; `single` fails on any other count.
        val listing = search(FilterCriteria().apply {
            propertyUids.add("3100101")
            locationSearchType = HomeOptions.SearchType.LIST
        }).single()
        val intent = Intent(BaseApplication.app, ListingDetailsActionActivity::class.java)
            .putExtra("widgetAction", WidgetActionEvent(WidgetType.CommuteTime))
            .putExtra("com.aldevex.ANNOTATION", listing)
        val controller = Robolectric.buildActivity(ListingDetailsActionActivity::class.java, intent).setup()
        val activity = controller.get()

        // Fills in and saves the add-location form one field at a time. The save click geocodes
        // the address.
        fun addPlace(name: String, address: String) {
            activity.findViewById<android.view.View>(R.id.btn_add_new_location).performClick()
            activity.findViewById<EditText>(R.id.commute_address_name_edit_text).setText(name)
            activity.findViewById<EditText>(R.id.commute_location_edit_text).setText(address)
            activity.findViewById<android.view.View>(R.id.btn_save_location).performClick()
        }

        // A place outside the market region is refused.
        addPlace("Conference", "Salt Lake City International")
        waitFor("the outside-market message") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A refused place is never added to the manager.
        assertTrue(CommuteManager.getInstance().commuteTimes.isEmpty())
        ShadowDialog.getLatestDialog().dismiss()

        addPlace("Campus", "Boise State University")
        waitFor("the place to be added") { CommuteManager.getInstance().commuteTimes.isNotEmpty() }
        val campus = CommuteManager.getInstance().commuteTimes.single()
        assertEquals("Campus", campus.label)
        // The saved latitude is compared to within 1e-6.
        assertEquals(43.6027, campus.latitude, 1e-6)

        // Apply closes the screen; the listing's commute widget works out the times to the place.
        activity.findViewById<android.view.View>(R.id.btn_apply_commutes).performClick()
        assertTrue(activity.isFinishing)

        Robolectric.buildActivity(ListingDetailsActivity::class.java,
            Intent(BaseApplication.app, ListingDetailsActivity::class.java).putExtra("com.aldevex.ANNOTATION", listing)).setup()
        // `campus` is the same object the manager holds, so the durations the details screen works
        // out appear on it. Every `CommuteType` must get a positive time.
        waitFor("the travel times") { CommuteType.values().all { campus.getDuration(it) > 0 } }
        // Walking to the place takes longer than driving.
        assertTrue(campus.getDuration(CommuteType.WALK) > campus.getDuration(CommuteType.DRIVE))
    }
}
