/*
 * Checks the main screen's map search against the StandInRule's server: markers and clusters for
 * the default region, a balloon that opens the listing, the navigation and contact menus, an
 * agent's and an office's listings, a failed search, a missing location fix, and a drawn area that
 * narrows the results. Every test starts from mapScreenWithResults except the failed search, which
 * stops the server before the screen starts. Menus and filters are driven by clicks or by events
 * posted on NotificationEventBus, and results are read from the screen's annotations and the map's
 * markers and polygons.
 */
package com.aldevex.map

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.aldevex.activityfeed.ui.ActivityFeedActivity
import com.aldevex.fragments.SignInDialogFragment
import com.aldevex.fragments.WebPageFragment
import android.widget.TextView
import com.aldevex.R
import com.aldevex.BaseApplication
import com.aldevex.StandInRule
import com.aldevex.events.NotificationEventBus
import com.aldevex.security.SecurityManager
import com.aldevex.views.ContactMenuOption
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.maps.MapBalloonView
import com.aldevex.maps.MapMarker
import com.aldevex.maps.PolygonDrawView
import com.aldevex.search.CoordinateRegionPolygon
import com.aldevex.search.HomeAnnotation
import com.aldevex.shell.startMainScreen
import com.aldevex.shell.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/**
 * The main screen searches the visible region on the stand-in and shows the answer as markers
 * and clusters; a marker's balloon opens the listing; a drawn area narrows the search.
 */
@RunWith(RobolectricTestRunner::class)
class MapSearchTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun theRegionsListingsShowAsMarkersAndABalloonOpensTheListing() {
        val screen = mapScreenWithResults()
        val map = screen.mapFragment.getGoogleMap()!!

        // The market's default region holds all twelve seeded listings; close ones share a cluster.
        assertEquals(12, screen.annotations.size)
        val shown = screen.mapFragment.getListings()
        // A single marker has clusterCount 0, so maxOf counts it as one. A cluster of 3 plus nine
        // singles, for example, sums to the twelve listings.
        assertEquals(12, shown.sumOf { maxOf(it.clusterCount, 1) })
        assertTrue(shown.any { it.clusterCount > 1 })
        // One map marker per shown item, a cluster being one marker.
        assertEquals(shown.size, map.markers.size)

        // clusterCount 0 picks a single listing, so the balloon shows that listing's title.
        val marker = map.markers.first { ((it.tag as MapMarker<*>).data as HomeAnnotation).clusterCount == 0 }
        val listing = (marker.tag as MapMarker<*>).data as HomeAnnotation
        map.clickMarker(marker)
        val balloon = screen.findViewById<MapBalloonView>(R.id.map_balloon)
        assertEquals(View.VISIBLE, balloon.visibility)
        assertEquals(listing.title(), balloon.findViewById<TextView>(R.id.balloon_address).text.toString())

        balloon.performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(ListingDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals(listing.listingKey, opened.getParcelableExtra<HomeAnnotation>("com.aldevex.ANNOTATION")!!.listingKey)
    }

    @Test
    fun theNavigationMenuAndTheContactMenuOpenTheirScreens() {
        val screen = mapScreenWithResults()
        val menu = screen.findViewById<ViewGroup>(R.id.navigation_menu)
        menu.tap("Activity")
        assertEquals(ActivityFeedActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        menu.tap("Saved") // signed out: the account's lists ask for a sign-in first
        waitFor { screen.supportFragmentManager.findFragmentByTag(SignInDialogFragment.TAG) != null }

        menu.tap("More")
        val drawerLayout = screen.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Twenty 50 ms steps, one second in all, with computeScroll moving the drawer's slide on
        // at each step.
        repeat(20) { // the drawer slides in as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawerLayout.computeScroll()
        }
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.END))
        val drawer = screen.findViewById<ViewGroup>(R.id.contact_menu)
        (0 until drawer.childCount).map { drawer.getChildAt(it) as TextView }.first { it.text == "Terms of Use" }.performClick()
        waitFor { screen.supportFragmentManager.fragments.any { it is WebPageFragment } }
    }

    @Test
    fun myListingsAreTheAgentsListingsAndMyOfficeListingsTheOffices() {
        // Signing in through SecurityManager makes the agent's profile, with its office, load when
        // the screen starts.
        SecurityManager.instance!!.login("dana", "dana-pass")
        val screen = mapScreenWithResults()
        waitFor { BaseApplication.appPreferences.getString("agentOfficeName", null) != null } // the agent's profile, loaded on start
        NotificationEventBus.post(ContactMenuOption.MyListings)
        // Three of the twelve seeded listings belong to the agent.
        waitFor { screen.annotations.size == 3 }
        assertEquals(setOf("3100101", "3100103", "3100104"), screen.annotations.map { it.listingKey }.toSet())
        NotificationEventBus.post(ContactMenuOption.MyListingsIdx) // Dana's and Priya's: Foothill Realty Group
        // The office has five listings in all.
        waitFor { screen.annotations.size == 5 }
    }

    @Test
    fun aSearchTheServerCannotAnswerShowsTheNetworkProblem() {
        // Stopped before the screen starts, so its first search fails and shows the
        // network-problem dialog.
        standIn.server.stop()
        val screen = startMainScreen()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(screen.getString(R.string.network_problem), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun myLocationWithoutAFixSaysTheLocationIsNotAvailable() {
        val screen = mapScreenWithResults()
        // With the permission granted and no location ever simulated, the button reaches the
        // missing fix and shows that message.
        shadowOf(screen.application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        screen.findViewById<View>(R.id.btn_my_location_tool).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(screen.getString(R.string.location_unavailable), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun aDrawnAreaNarrowsTheSearchToTheListingsInIt() {
        val screen = mapScreenWithResults()
        screen.footer().tap("Draw")
        val drawView = screen.findViewById<PolygonDrawView>(R.id.polygon_draw_view)
        assertEquals(View.VISIBLE, drawView.visibility)
        // Width stays 0 until layout, and the corner points are fractions of it.
        while (drawView.width == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // laid out on the next frame

        // A box over the middle of the map, drawn with one finger.
        val w = drawView.width.toFloat()
        val h = drawView.height.toFloat()
        // For a 1000 by 800 view the box runs from 300,280 to 700,560, and the last point ends
        // just below the first, at 0.36.
        val corners = listOf(0.3f to 0.35f, 0.7f to 0.35f, 0.7f to 0.7f, 0.3f to 0.7f, 0.3f to 0.36f)
        corners.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; corners.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val now = SystemClock.uptimeMillis()
            drawView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * w, y * h, 0))
        }
        screen.footer().tap("Apply")

        // 1..11 requires at least one listing to remain and at least one of the twelve to be
        // dropped, so the polygon actually narrowed the search.
        waitFor { screen.filterCriteria.hasMapPolygonRegions() && screen.annotations.size in 1..11 }
        val area = screen.filterCriteria.mapPolygonRegions!!
        assertTrue(screen.annotations.all {
            CoordinateRegionPolygon.containsPoint(area, it.coordinate.latitude, it.coordinate.longitude)
        })
        // Exactly one polygon is drawn on the map for the area.
        assertEquals(1, screen.mapFragment.getGoogleMap()!!.polygons.size)
    }
}
