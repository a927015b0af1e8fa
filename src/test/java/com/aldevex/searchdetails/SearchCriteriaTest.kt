/*
 * Drives SearchCriteriaFragment on a host activity against the StandInRule server. openCriteria
 * shows the fragment and hands it back. clickField finds a field's chip among the ListViews in
 * criteria_container, and rangeDialog takes the picker that the chip opens. The first test checks
 * that a price range and a suggested place end up in the application's saved criteria, and that a
 * search with them returns a smaller, matching set. The second test checks how the picker keeps
 * the minimum below the maximum. The third checks that resetting also clears listing numbers.
 */
package com.aldevex.searchdetails

import android.content.DialogInterface
import android.os.Looper
import android.widget.ListView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.fragments.FragmentNavigator
import com.aldevex.fragments.SearchCriteriaFragment
import com.aldevex.models.CriteriaRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The criteria screen as the map opens it. A price range picked on its chip and a place
 * picked from the suggestions the stand-in gives for the typed text become the map's criteria,
 * and the search with them finds fewer homes.
 */
@RunWith(RobolectricTestRunner::class)
class SearchCriteriaTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Waiting for search_view makes sure the fragment's view is built before the fragment is
     * looked up again by its TAG and returned.
     */
    private fun openCriteria(): SearchCriteriaFragment {
        val activity = hostActivity()
        FragmentNavigator.showFragment(activity.supportFragmentManager, SearchCriteriaFragment.newInstance())
        waitFor("the criteria screen") { activity.findViewById<SearchView>(R.id.search_view) != null }
        return FragmentNavigator.findFragment(activity.supportFragmentManager, SearchCriteriaFragment.TAG)!!
    }

    /** Clicks the chip of the field in the criteria lists. */
    private fun clickField(fragment: SearchCriteriaFragment, fieldName: String) {
        val lists = fragment.requireView().findViewById<android.view.ViewGroup>(R.id.criteria_container)
        // Each child of criteria_container is a ListView of CriteriaRow items. The first row whose
        // fieldName matches is clicked and the search stops there; the row's view is built fresh
        // because performItemClick passes a view to the listener.
        for (i in 0 until lists.childCount) {
            val list = lists.getChildAt(i) as ListView
            for (index in 0 until list.adapter.count) {
                if ((list.adapter.getItem(index) as CriteriaRow).fieldName == fieldName) {
                    list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
                    return
                }
            }
        }
        // A field with no chip fails the test by name.
        throw AssertionError("no chip for $fieldName")
    }

    /**
     * The cast fails if the newest dialog is not an AlertDialog, which is what the range picker is
     * expected to be.
     */
    private fun rangeDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun aPickedPriceAndASuggestedPlaceBecomeTheMapsCriteriaAndNarrowTheResults() {
        val fragment = openCriteria()

        clickField(fragment, "Price")
        waitFor("the range picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Position 4 is the $400K entry; the idle lets the spinner's selection listener run before
        // OK reads the choice.
        rangeDialog().findViewById<Spinner>(R.id.first_range_value_spinner)!!.setSelection(4) // $400K
        shadowOf(Looper.getMainLooper()).idle()
        rangeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The value reaches criteria2 only after the dialog's positive handler has run.
        waitFor("the chip") { fragment.criteria2.getRangeValue("Price") != null }
        assertEquals(400000, fragment.criteria2.getRangeValue("Price")!!.minValue())

        val searchView = fragment.requireView().findViewById<SearchView>(R.id.search_view)
        searchView.requestFocus()
        // Passing false sets the text without submitting it, so the typed text only drives
        // suggestions.
        searchView.setQuery("Boi", false)
        val suggestions = fragment.requireView().findViewById<RecyclerView>(R.id.search_suggestions_recycler_view)
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // check is `== true` and each poll looks at whatever rows are bound.
        waitFor("the suggestions") {
            (0 until (suggestions.adapter?.itemCount ?: 0)).any {
                suggestions.findViewHolderForAdapterPosition(it)?.itemView?.let { row -> texts(row).contains("Boise, ID") } == true
            }
        }
        val row = (0 until suggestions.adapter!!.itemCount).map { suggestions.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { texts(it).contains("Boise, ID") }
        // Clicking the place starts a fetch of its area; the criteria are kept only once that
        // fetch comes back.
        row.performClick()

        // The place's area comes from the stand-in; the criteria are then kept for the map.
        waitFor("the kept criteria") { BaseApplication.requireInstance().getSavedCriteria()?.hasMapPolygonRegions() == true }
        val kept = BaseApplication.requireInstance().getSavedCriteria()!!
        assertEquals(400000, kept.getRangeValue("Price")!!.minValue())

        // An unfiltered search is the baseline: the narrowed result must be non-empty, strictly
        // smaller, and limited to Boise homes at 400000 or more.
        val all = search(FilterCriteria())
        val narrowed = search(kept)
        assertTrue(narrowed.isNotEmpty())
        assertTrue("${narrowed.size} of ${all.size}", narrowed.size < all.size)
        assertTrue(narrowed.all { it.getCity() == "Boise" && it.getPrice() >= 400000 })
    }

    @Test
    fun aMinimumAboveTheMaximumMovesTheMaximumUp() {
        val fragment = openCriteria()
        clickField(fragment, "Price")
        waitFor("the range picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val min = rangeDialog().findViewById<Spinner>(R.id.first_range_value_spinner)!!
        val max = rangeDialog().findViewById<Spinner>(R.id.second_range_value_spinner)!!
        // Worked case: the maximum is set to position 3 ($300K), then the minimum to position 5
        // ($500K), which is above it. The picker moves the maximum to position 6, and OK gives a
        // range of 500000 to 600000.
        max.setSelection(3) // $300K
        waitFor("the maximum") { max.selectedItemPosition == 3 }
        min.setSelection(5) // $500K
        waitFor("the maximum to move") { max.selectedItemPosition == 6 }
        rangeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the range") { fragment.criteria2.getRangeValue("Price") != null }
        val range = fragment.criteria2.getRangeValue("Price")!!
        assertEquals(500000, range.minValue())
        assertEquals(600000, range.maxValue())
    }

    @Test
    fun resetFiltersEndASearchByListingNumbers() {
        // The criteria hold only a listing number. After setDefaultValues they must count as
        // default, so resetting clears listing numbers as well.
        val criteria = FilterCriteria().apply { mlsNumbers.add("2210456") }
        criteria.setDefaultValues()
        assertTrue(criteria.isDefaultCriteria())
    }

    /**
     * Gathers the texts of all TextViews under a view, depth first; views that are neither
     * TextViews nor groups give nothing.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
