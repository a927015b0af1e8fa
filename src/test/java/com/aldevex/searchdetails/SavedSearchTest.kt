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
import com.aldevex.mappers.SavedSearchListMapper
import com.aldevex.search.OptionItem
import com.aldevex.search.PropertyField
import com.aldevex.search.RangeValue
import com.aldevex.util.SavedSearchUtil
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
 * B4: a signed-in user saves the map's search under a name (a name is required), the stand-in
 * keeps it, and it opens again for editing; the account dialog lists the user's favorites.
 */
@RunWith(RobolectricTestRunner::class)
class SavedSearchTest {
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun signIn() {
        BaseApplication.appPreferences.edit().putString("api_token", "tok-casey-consumer").commit()
        BaseHttpService.setAuthenticated(true)
    }

    private fun savedSearches() = standIn.server.state().accountByToken("tok-casey-consumer")["savedSearches"] as List<Map<String, Any?>>?

    @Test
    fun aNamedSearchIsKeptAndOpensAgain() {
        val activity = hostActivity()
        val criteria = FilterCriteria().apply {
            setRangeValue(PropertyField.PRICE, RangeValue(OptionItem("$400K", "400000"), null))
        }
        FragmentNavigator.showDialog(activity.supportFragmentManager, SaveSearchDialogFragment.newInstance(criteria, "from map"))
        waitFor("the save dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val name = dialog.findViewById<EditText>(R.id.saved_search_name)
        val save = dialog.findViewById<View>(R.id.btn_save)

        // No name: refused, with the reason, and nothing is sent.
        name.setText("   ")
        assertFalse(save.isEnabled)
        assertEquals("Please enter a name for this search", dialog.findViewById<TextInputLayout>(R.id.search_name_wrapper).error)
        save.performClick()
        assertEquals(0, savedSearches()?.size ?: 0)

        name.setText("Homes over 400K")
        save.performClick()
        waitFor("the saved panel") { dialog.findViewById<View>(R.id.success_container).visibility == View.VISIBLE }
        assertEquals(listOf("Homes over 400K"), savedSearches()!!.map { it["name"] })
        dialog.findViewById<View>(R.id.btn_done).performClick()

        // The saved search comes back from the list and opens for editing with its criteria.
        val list = SavedSearchListMapper().parse(BaseHttpService.getInstance().get(SavedSearchUtil.savedSearchListUrl!!).byteInputStream())
        val saved = list.items.single()
        FragmentNavigator.showFragment(activity.supportFragmentManager, EditSearchCriteriaFragment.newInstance(saved))
        // A signed-out (guest) user gets it in the map's fragment container.
        waitFor("the edit screen") { activity.findViewById<EditText>(R.id.saved_search_name_edit) != null }
        val edit: EditSearchCriteriaFragment = FragmentNavigator.findFragment(activity.supportFragmentManager, "SearchCriteriaFragment")!!
        assertEquals("Homes over 400K", activity.findViewById<EditText>(R.id.saved_search_name_edit).text.toString())
        assertEquals(400000, edit.criteria2.getRangeValue("Price")!!.minValue())

        activity.findViewById<EditText>(R.id.saved_search_name_edit).setText("Bigger homes")
        activity.findViewById<View>(R.id.btn_save).performClick()
        waitFor("the update") { savedSearches()!!.single()["name"] == "Bigger homes" }
    }

    @Test
    fun theAccountDialogListsTheFavorites() {
        val activity = hostActivity()
        val events = mutableListOf<Any>()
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
        waitFor("the favorites") { (grid()?.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, grid()!!.adapter!!.itemCount)

        activity.findViewById<TextView>(R.id.btn_my_favorites).performClick()
        waitFor("the favorites event") { events.isNotEmpty() }
        assertEquals(listOf(MyAccountDialogFragment.MyAccountEvent.FAVORITES), events)
        NotificationEventBus.unregister(listener)
    }
}
