/*
 * A Robolectric test of a listing's details screen. A LIST search by uid gives one listing, which
 * is opened in `ListingDetailsActivity`. Once the widget container has children, `texts` gathers
 * every visible string to check the widget titles and values. Clicking the "Street View" widget's
 * button starts `ListingDetailsActionActivity` with a "street-view" action and the listing.
 */
package com.aldevex.searchdetails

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
import com.aldevex.listingdetails.events.WidgetActionEvent
import com.aldevex.search.HomeOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A listing of a search's results opens its details, whose widgets come from the details
 * stand-in, and a widget's button opens its action screen.
 */
@RunWith(RobolectricTestRunner::class)
class ListingDetailsTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Collects the text of every `TextView`, depth-first in child order. Views that are neither
     * text nor groups add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aSearchResultOpensItsDetailsAndAWidgetOpensItsAction() {
        val listing = search(FilterCriteria().apply {
            propertyUids.add("3100101")
            locationSearchType = HomeOptions.SearchType.LIST
        }).single()

        val intent = Intent(BaseApplication.app, ListingDetailsActivity::class.java).putExtra("com.aldevex.ANNOTATION", listing)
        val activity = Robolectric.buildActivity(ListingDetailsActivity::class.java, intent).setup().get()
        val widgets = activity.findViewById<ViewGroup>(R.id.widget_container)
        // The widgets are added asynchronously after the screen is set up.
        waitFor("the details widgets") { widgets.childCount > 0 }

        val shown = texts(widgets)
        // On failure, the message lists every collected text.
        assertTrue(shown.toString(), shown.contains("Property Details"))
        assertTrue(shown.toString(), shown.contains("24-510231"))
        assertTrue(shown.toString(), shown.contains("Seller's Disclosure"))

        // The street view button opens the action screen with its action and the listing.
        (0 until widgets.childCount).map { widgets.getChildAt(it) }.single { findText(it, "Street View") != null }
            .findViewById<View>(R.id.btn_action).performClick()
        // The main looper is idled so any work the click posted runs before the started intent is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ListingDetailsActionActivity::class.java.name, started.component!!.className)
        assertEquals("street-view", started.getParcelableExtra<WidgetActionEvent>("widgetAction")!!.action!!.type)
        // The action screen also receives the listing under the same extra key the details screen
        // was given.
        assertNotNull(started.getParcelableExtra("com.aldevex.ANNOTATION"))
    }

    /**
     * Returns the first `TextView` whose whole text matches, searching depth-first, or null.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
