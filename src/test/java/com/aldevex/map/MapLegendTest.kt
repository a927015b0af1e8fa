/*
 * Opens the map legend from the info button on a map screen that already shows results, checks its
 * theme entries and the info page it loads, then reopens it with a long press and checks that the
 * entries are hidden.
 */
package com.aldevex.map

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.config.AppConfig
import com.aldevex.fragments.MapLegendFragment
import com.aldevex.shell.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The map legend: the info button shows one entry per theme (its marker and name) over the info
 * page; a long press shows the page alone.
 */
@RunWith(RobolectricTestRunner::class)
class MapLegendTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Looks in the dialog when the legend is a shown DialogFragment; if the dialog is missing or
     * lacks the view, the fragment's view is searched.
     */
    private fun Fragment.find(id: Int): View = (this as? DialogFragment)?.dialog?.findViewById(id) ?: requireView().findViewById(id)

    @Test
    fun theInfoButtonShowsTheThemesOverTheInfoPage() {
        val screen = mapScreenWithResults()
        screen.findViewById<View>(R.id.btn_info).performClick()
        waitFor { screen.supportFragmentManager.findFragmentByTag(MapLegendFragment.TAG)?.view != null }
        val legend = screen.supportFragmentManager.findFragmentByTag(MapLegendFragment.TAG)!!

        val entries = legend.find(R.id.marker_container) as ViewGroup
        assertEquals(listOf("Active", "Pending", "Sold"), (0 until entries.childCount).map { (entries.getChildAt(it) as TextView).text.toString() })
        val page = legend.find(R.id.web_view) as WebView
        // The page is the configured mraBasicInfoUrl with &version=2 appended, as the shadow
        // WebView last received it.
        assertEquals(AppConfig.getInstance().getString("mraBasicInfoUrl") + "&version=2", shadowOf(page).lastLoadedUrl)

        // Back closes the first legend, so the lookup by the same tag below finds the one the long
        // press opens.
        screen.onBackPressed()
        screen.findViewById<View>(R.id.btn_info).performLongClick()
        waitFor { screen.supportFragmentManager.findFragmentByTag(MapLegendFragment.TAG)?.view != null }
        assertEquals(View.GONE, screen.supportFragmentManager.findFragmentByTag(MapLegendFragment.TAG)!!.find(R.id.marker_container).visibility)
    }
}
