/*
 * Robolectric tests of the map screen's results. The footer's "List" and "Map" taps swap the list
 * and map fragments. The list's adapter is checked for its default price-descending order,
 * re-sorted through the sort popup, and its grid changes column count. A second test selects a
 * marker built around several listings at one coordinate, which opens the grouped-listings
 * fragment, while a real cluster marker zooms the map in.
 */
package com.aldevex.map

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.adapters.PropertyRecyclerAdapter
import com.aldevex.fragments.GroupedAnnotationsFragment
import com.aldevex.maps.MapMarker
import com.aldevex.search.Coordinate
import com.aldevex.search.HomeAnnotation
import com.aldevex.shell.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowPopupMenu

/**
 * The same results as a list, sorted (price high to low until another order is chosen), in
 * one or more columns, and back to the map; listings at one place open as a grouped list.
 */
@RunWith(RobolectricTestRunner::class)
class ResultListTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun theResultsShowSortedInTheListAndTheMapComesBack() {
        val screen = mapScreenWithResults()
        screen.footer().tap("List")
        val list = screen.listFragment
        waitFor { list.isVisible && !screen.mapFragment.isVisible }

        val recycler = list.requireView().findViewById<RecyclerView>(R.id.property_recycler_view)
        val adapter = recycler.adapter as PropertyRecyclerAdapter
        // `mapScreenWithResults` yields twelve listings, and the adapter fills asynchronously
        // after the list shows.
        waitFor { adapter.itemCount == 12 }
        val prices = adapter.annotations.map { it.price }
        // The default order is price high to low.
        assertEquals(prices.sortedDescending(), prices)

        list.requireView().findViewById<android.view.View>(R.id.btn_property_sort).performClick()
        val sortMenu = ShadowPopupMenu.getLatestPopupMenu()
        val lowToHigh = (0 until sortMenu.menu.size()).map { sortMenu.menu.getItem(it) }.first { it.title == "Price (Low to High)" }
        // Robolectric does not show popup menus, so the shadow's click listener is called directly
        // with the "Price (Low to High)" item.
        org.robolectric.Shadows.shadowOf(sortMenu).onMenuItemClickListener.onMenuItemClick(lowToHigh)
        waitFor { adapter.annotations.map { it.price } == prices.sorted() }

        val columns = (recycler.layoutManager as GridLayoutManager).spanCount
        list.requireView().findViewById<ImageView>(R.id.btn_grid_size).performClick()
        // The grid button only has to change the column count; the test does not fix the new
        // value.
        assertTrue((recycler.layoutManager as GridLayoutManager).spanCount != columns)

        screen.footer().tap("Map")
        waitFor { screen.mapFragment.isVisible && !list.isVisible }
    }

    @Test
    fun aClusterAtOnePlaceOpensItsListingsAndOtherClustersZoomIn() {
        val screen = mapScreenWithResults()
        val one = Coordinate(43.61, -116.2)
        // A parent annotation holds copies of the first two results, with the parent and both
        // copies moved to one coordinate, so the marker stands for listings at a single place.
        val samePlace = HomeAnnotation().apply {
            screen.annotations.take(2).forEach { addChild(HomeAnnotation(it).apply { coordinate = one }) }
            coordinate = one
        }
        screen.onMarkerSelected(MapMarker(samePlace, one.latitude, one.longitude, null, false))
        waitFor { screen.supportFragmentManager.findFragmentByTag(GroupedAnnotationsFragment.TAG) != null }

        // This is a real cluster from the map with more than one listing. `first` throws if the
        // map has none.
        val spread = screen.mapFragment.getListings().first { it.clusterCount > 1 }
        val before = screen.mapFragment.getVisibleRegion().latitudeSpan
        screen.onMarkerSelected(MapMarker(spread, spread.coordinate.latitude, spread.coordinate.longitude, null, false))
        // Selecting a cluster spread over several places zooms in, which shows as a smaller
        // latitude span.
        waitFor { screen.mapFragment.getVisibleRegion().latitudeSpan < before }
    }
}
