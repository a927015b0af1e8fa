/*
 * Exercises saving and reopening a search end to end under Robolectric against the StandInRule
 * server. Before each test, signIn stores an api token in app preferences and marks the HTTP layer
 * authenticated. savedSearches reads the server's account record for that same token, so the two
 * must always use the same token. The first test goes in order through the map's toolbar save
 * item, the save dialog, the main screen's saved-search list and the edit fragment, and checks the
 * server record after each write. The second test opens the account dialog on favorites and
 * watches the event bus for the favorites click.
 */
package com.aldevex.searchdetails

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.events.NotificationEventBus
import com.aldevex.fragments.EditSearchCriteriaFragment
import com.aldevex.fragments.FragmentNavigator
import com.aldevex.fragments.MyAccountDialogFragment
import com.aldevex.fragments.SaveSearchDialogFragment
import com.aldevex.http.BaseHttpService
import com.aldevex.search.OptionItem
import com.aldevex.search.PropertyField
import com.aldevex.search.RangeValue
import com.aldevex.map.mapScreenWithResults
import com.aldevex.views.ContactMenuOption
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * A signed-in user saves the map's search under a name (a name is required), the stand-in
 * keeps it, and it opens again for editing from the main screen's list; the account dialog lists the user's favorites.
 */
@RunWith(RobolectricTestRunner::class)
class SavedSearchTest {
    /**
     * JUnit builds a new test instance, and with it a new rule, for every test, so server state
     * such as saved searches does not carry over between tests.
     */
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun signIn() {
        // commit() writes synchronously, so the token is stored before any request made by the
        // screens can read it.
        BaseApplication.appPreferences.edit().putString("api_token", "tok-casey-consumer").commit()
        BaseHttpService.setAuthenticated(true)
    }

    /**
     * Gives null while the account has no "savedSearches" entry, which is why callers treat null
     * as zero saved searches.
     */
    private fun savedSearches() = standIn.server.state().accountByToken("tok-casey-consumer")["savedSearches"] as List<Map<String, Any?>>?

    @Test
    fun aNamedSearchIsKeptAndOpensAgain() {
        val activity = mapScreenWithResults()
        // A minimum price of 400000 with no maximum; the edit screen later has to show this same
        // minimum.
        activity.searchWithCriteria(FilterCriteria().apply {
            setRangeValue(PropertyField.PRICE, RangeValue(OptionItem("$400K", "400000"), null))
        })
        activity.onOptionsItemSelected(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_save_search))
        // The save dialog appears asynchronously, so the test polls until its name field exists
        // instead of taking the latest dialog at once.
        waitFor("the save dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.saved_search_name) != null }
        val dialog = ShadowDialog.getLatestDialog()
        val name = dialog.findViewById<EditText>(R.id.saved_search_name)
        val save = dialog.findViewById<View>(R.id.btn_save)

        // No name: refused, with the reason, and nothing is sent.
        name.setText("   ")
        // A name of only spaces counts as no name: the button is disabled and the wrapper shows
        // the reason.
        assertFalse(save.isEnabled)
        assertEquals("Please enter a name for this search", dialog.findViewById<TextInputLayout>(R.id.search_name_wrapper).error)
        // The click is still tried so that the server-side count can show no save went through;
        // `?: 0` covers both a missing list and an empty one.
        save.performClick()
        assertEquals(0, savedSearches()?.size ?: 0)

        name.setText("Homes over 400K")
        save.performClick()
        // The success panel shows only after the save has finished, so the server record is read
        // after this wait.
        waitFor("the saved panel") { dialog.findViewById<View>(R.id.success_container).visibility == View.VISIBLE }
        // Exactly one entry, named as typed.
        assertEquals(listOf("Homes over 400K"), savedSearches()!!.map { it["name"] })
        dialog.findViewById<View>(R.id.btn_done).performClick()

        // "My Saved Searches" lists it from the stand-in, and it opens for editing with its criteria.
        activity.onEvent(ContactMenuOption.EditableSavedSearches)
        // The list is filled after a fetch, and its count of 1 matches the single search saved
        // above.
        waitFor("the list") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count == 1 }
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals("Homes over 400K", list.adapter.getItem(0))
        // A null view and an id of 0 are enough here, because the row is chosen by position 0.
        list.performItemClick(null, 0, 0)
        // The edit fragment is found by the tag "SearchCriteriaFragment", and its view must exist
        // before its fields are read.
        waitFor("the edit screen") { FragmentNavigator.findFragment<EditSearchCriteriaFragment>(activity.supportFragmentManager, "SearchCriteriaFragment")?.view != null }
        val edit: EditSearchCriteriaFragment = FragmentNavigator.findFragment(activity.supportFragmentManager, "SearchCriteriaFragment")!!
        val nameEdit = edit.requireView().findViewById<EditText>(R.id.saved_search_name_edit)
        assertEquals("Homes over 400K", nameEdit.text.toString())
        // The saved criteria come back whole: the minimum price is still 400000.
        assertEquals(400000, edit.criteria2.getRangeValue("Price")!!.minValue())

        nameEdit.setText("Bigger homes")
        edit.requireView().findViewById<View>(R.id.btn_save).performClick()
        // Renaming replaces the entry rather than adding one; single() fails if a second entry
        // appeared.
        waitFor("the update") { savedSearches()!!.single()["name"] == "Bigger homes" }
    }

    @Test
    fun theAccountDialogListsTheFavorites() {
        val activity = hostActivity()
        val events = mutableListOf<Any>()
        // An anonymous object whose onEvent collects every MyAccountEvent posted while it is
        // registered; nothing in the code calls it directly, hence the suppression.
        val listener = object {
            @Suppress("unused")
            fun onEvent(event: MyAccountDialogFragment.MyAccountEvent) {
                events.add(event)
            }
        }
        NotificationEventBus.register(listener)
        FragmentNavigator.showFragment(activity.supportFragmentManager,
            MyAccountDialogFragment.newInstance(MyAccountDialogFragment.PropertyListType.FAVORITES))
        val grid = { activity.findViewById<RecyclerView>(R.id.property_recycler_view) }
        // The count is read only once the grid has items; the server account has exactly two
        // favorites.
        waitFor("the favorites") { (grid()?.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, grid()!!.adapter!!.itemCount)

        // Clicking the favorites tab must post FAVORITES exactly once and nothing else.
        activity.findViewById<TextView>(R.id.btn_my_favorites).performClick()
        waitFor("the favorites event") { events.isNotEmpty() }
        assertEquals(listOf(MyAccountDialogFragment.MyAccountEvent.FAVORITES), events)
        NotificationEventBus.unregister(listener)
    }
}
