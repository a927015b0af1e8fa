/*
 * Runs the map main screens that the "activities.MapActivity" preference can swap in, under
 * Robolectric against the rule's server. useMainScreen writes the chosen class name and
 * mraMlsSwitchingEnabled, then reloads AppConfig. @After puts back the plain map and switching off
 * for later tests. Each test takes the screen from mapScreenWithResults. listed reads the listing
 * keys shown by its list fragment, so waits can compare them with the screen's annotations. The
 * last test starts at AutoEmailsActivity and follows the intent it starts into MapActivity.
 */
package com.aldevex.map

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.AutoEmailsActivity
import com.aldevex.activities.CrmlsMapActivity
import com.aldevex.activities.MapActivity
import com.aldevex.activities.MapMlsSwitchingActivity
import com.aldevex.adapters.PropertyRecyclerAdapter
import com.aldevex.apis.ApiService
import com.aldevex.apis.MraKeyValue
import com.aldevex.config.AppConfig
import com.aldevex.events.AnnotationEvent
import com.aldevex.events.MlsSelectedEvent
import com.aldevex.events.NotificationEventBus
import com.aldevex.fragments.MlsChooserFragment
import com.aldevex.fragments.SearchCriteriaFragment
import com.aldevex.security.SecurityManager
import com.aldevex.shell.waitFor
import com.aldevex.util.DisplaySettings
import com.aldevex.views.MlsChangedView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The white-label main screens (the MLS switching map with its chooser, the CRMLS map) and
 * the auto emails that open their listings on the map.
 */
@RunWith(RobolectricTestRunner::class)
class MlsSwitchingTest {
    @get:Rule
    val standIn = StandInRule()

    /** The app's settings swap in this main screen, as a white-label build's do. */
    private fun useMainScreen(name: String, mlsSwitching: Boolean) {
        // AppConfig sees the new values only after updateFromPreferences, which is why that call
        // follows the commit.
        BaseApplication.appPreferences.edit().putString("activities.MapActivity", name)
            .putBoolean("mraMlsSwitchingEnabled", mlsSwitching).commit()
        AppConfig.getInstance().updateFromPreferences(BaseApplication.appPreferences)
    }

    @After
    fun backToThePlainMap() = useMainScreen("activities.MapActivity", false)

    /**
     * Reads the adapter of the list fragment's recycler, so the fragment's view must exist; the
     * keys are in list order.
     */
    private fun MapActivity.listed(): List<String> =
        (listFragment.requireView().findViewById<RecyclerView>(R.id.property_recycler_view).adapter as PropertyRecyclerAdapter)
            .annotations.map { it.listingKey }

    @Test
    fun theMlsMapListsTheCurrentMlsAndSwitchesToAnotherMlsListing() {
        // An agent's login keeps the agent's MLS (none for dana) as text.
        SecurityManager.instance!!.login("dana", "dana-pass")
        useMainScreen("activities.MapMlsSwitchingActivity", true)
        val screen = mapScreenWithResults()
        assertTrue(screen is MapMlsSwitchingActivity)
        // ofMls(id) is the keys of listings in MLS id plus any MLS-independent ones. The list
        // should show exactly that set for the current MLS, which is 1 at first.
        val ofMls = { id: Int -> screen.annotations.filter { it.mlsId == id || it.isMlsIndependent }.map { it.listingKey }.toSet() }
        waitFor { screen.listed().toSet() == ofMls(1) }

        // Selecting a listing from MLS 2 makes 2 the current MLS and shows the notice naming
        // Canyon County MLS.
        NotificationEventBus.post(AnnotationEvent(AnnotationEvent.Type.Selected, screen.annotations.first { it.mlsId == 2 }))
        assertEquals(2, DisplaySettings.getInstance().currentMlsId)
        val notice = screen.findViewById<MlsChangedView>(R.id.mls_changed_notification)
        assertEquals(View.VISIBLE, notice.visibility)
        assertTrue(notice.text.contains("Canyon County MLS"))
        waitFor { screen.listed().toSet() == ofMls(2) }
        // The count label begins with the number of listings now in view, ofMls(2).size, followed
        // by " of ".
        assertTrue(screen.findViewById<TextView>(R.id.property_count).text.startsWith("${ofMls(2).size} of "))

        // MlsSelectedEvent opens MlsChooserFragment; clicking position 0 of its list makes MLS 1
        // current again and restores its listings.
        NotificationEventBus.post(MlsSelectedEvent())
        waitFor { screen.supportFragmentManager.findFragmentByTag(MlsChooserFragment.TAG)?.view != null }
        val chooser = screen.supportFragmentManager.findFragmentByTag(MlsChooserFragment.TAG)!!.requireView().findViewById<ListView>(R.id.mls_list)
        chooser.performItemClick(chooser, 0, 0)
        assertEquals(1, DisplaySettings.getInstance().currentMlsId)
        waitFor { screen.listed().toSet() == ofMls(1) }
    }

    @Test
    fun withSwitchingOffTheMlsMapStillShowsItsResults() {
        useMainScreen("activities.MapMlsSwitchingActivity", false)
        val screen = mapScreenWithResults()
        assertTrue(screen is MapMlsSwitchingActivity)
        waitFor { screen.findViewById<TextView>(R.id.property_count).text.isNotEmpty() }
    }

    @Test
    fun theCrmlsMapTakesTheRoleOfTheSearchChosenAndSearchesAgain() {
        useMainScreen("activities.CrmlsMapActivity", false)
        val screen = mapScreenWithResults()
        assertTrue(screen is CrmlsMapActivity)
        // searches is the annotation count before switching; after ListHub is chosen, the same
        // count must return along with a count label.
        val searches = screen.annotations.size

        // The searches of mraSearchList, chosen on the criteria screen.
        screen.showSearchCriteria()
        val chooser = screen.supportFragmentManager.findFragmentByTag(SearchCriteriaFragment.TAG)!!.requireView().findViewById<RadioGroup>(R.id.search_chooser)
        // Radio buttons are matched by their text; each choice writes its role to preferences:
        // ListHub gives listHubMember, IDX gives idxMember.
        val choose = { name: String -> (0 until chooser.childCount).map { chooser.getChildAt(it) as RadioButton }.first { it.text == name }.performClick() }
        choose("All listings (ListHub)")
        assertEquals("listHubMember", BaseApplication.appPreferences.getString("role", null))
        waitFor { screen.annotations.size == searches && screen.findViewById<TextView>(R.id.property_count).text.isNotEmpty() }
        choose("CRMLS listings (IDX)")
        assertEquals("idxMember", BaseApplication.appPreferences.getString("role", null))
    }

    @Test
    fun anAutoEmailOpensTheListingsItMatchesOnTheMap() {
        ApiService.getInstance().authenticateMls("dwhitfield", "matrix-pass-41")
        val intent = Intent(BaseApplication.app, AutoEmailsActivity::class.java)
            .putParcelableArrayListExtra("com.aldevex.AUTO_EMAILS", arrayListOf(MraKeyValue("A-4104", "New 3-bed homes")))
        val emails = Robolectric.buildActivity(AutoEmailsActivity::class.java, intent).setup().get()
        val list = emails.findViewById<ListView>(android.R.id.list)
        val row = list.adapter.getView(0, null, list) as TextView
        assertEquals("New 3-bed homes", row.text.toString())

        // Clicking the email starts MapActivity with filter_criteria whose propertyUids are the
        // matched listings. The map then opens on its list, showing exactly those keys.
        list.performItemClick(row, 0, 0)
        waitFor { shadowOf(emails).peekNextStartedActivity() != null }
        val opened = shadowOf(emails).nextStartedActivity
        assertEquals(MapActivity::class.java.name, opened.component!!.className)
        val matches = opened.getParcelableExtra<FilterCriteria>("filter_criteria")!!.propertyUids
        assertTrue(matches.isNotEmpty())

        val map = Robolectric.buildActivity(MapActivity::class.java, opened).setup().get()
        assertTrue(map.isListShowing)
        waitFor { map.listed().toSet() == matches.toSet() }
    }
}
