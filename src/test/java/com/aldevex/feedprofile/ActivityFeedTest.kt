/*
 * Drives the activity feed under Robolectric from the main screen's menu through its first page, a
 * pull-to-refresh, taps on a contact row and a listing row, and the share button, checking each
 * step against what the StandInRule's server holds. signInAsDana runs before each test, so the
 * feed loads that agent's events. ids reads event IDs back from the adapter's snapshot, and the
 * private tap helper scrolls until a row is bound before clicking it. Step order matters: the
 * refresh must land before rows are tapped, and the contact detail is popped so the list is
 * attached again before the listing tap.
 */
package com.aldevex.feedprofile

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.aldevex.R
import com.aldevex.StandInRule
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.activityfeed.models.FeedAction
import com.aldevex.activityfeed.ui.ActivityFeedActivity
import com.aldevex.activityfeed.vm.FeedEventProvider
import com.aldevex.feed.adapter.FeedAdapter
import com.aldevex.fragments.ChatShareAppDescDialogFragment
import com.aldevex.shell.waitFor
import com.aldevex.views.NavigationMenuView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The activity feed as the main screen's menu opens it, against the stand-in's POST /load
 * (the seeded agent dana's events, newest first), and its "Share app".
 */
@RunWith(RobolectricTestRunner::class)
class ActivityFeedTest {
    @get:Rule
    val standIn = StandInRule()

    @Before
    fun signIn() = signInAsDana()

    /**
     * Items that are not FeedEventProvider are skipped, and distinct drops repeats of an ID, so a
     * grouped event's rows count once each in adapter order.
     */
    private fun ids(adapter: FeedAdapter) =
        adapter.snapshot().items.filterIsInstance<FeedEventProvider>().map { it.feedEvent.eventID }.distinct()

    @Test
    fun feedLoadsRefreshesAndOpensAListingAndAContact() {
        val intent = tapMenu(NavigationMenuView.MenuButton.ActivityFeed)!!
        assertEquals(ActivityFeedActivity::class.java.name, intent.component?.className)
        val feed = Robolectric.buildActivity(ActivityFeedActivity::class.java, intent).setup().get()
        val root = feed.window.decorView
        val list = root.find<RecyclerView> { it is RecyclerView }!!
        val adapter = list.adapter as FeedAdapter
        // Polling for ten distinct IDs, rather than waiting a fixed time, keeps the order
        // assertion from running on an empty or partly filled adapter.
        waitFor { ids(adapter).size >= 10 }
        // The tutorial (t-1) is inserted at index 1 of the first page; the group's children follow it.
        assertEquals(listOf("e-1010", "t-1", "e-1009", "e-1009-1"), ids(adapter).take(4))

        // Pull to refresh loads the feed again, with the event the server has gained since.
        synchronized(standIn.server.state()) {
            // The server's threads also touch this state, hence the lock around the write. The
            // event's timestamp must be newer than the seeded ones for it to lead the refreshed
            // list.
            standIn.server.state().feedEvents.add(mutableMapOf<String, Any?>("eventID" to "e-1011", "agentId" to "2041",
                "timestamp" to 1717600000L, "cellType" to "textLink", "title" to "Listing viewed",
                "action" to mapOf("type" to "openWeb", "url" to "https://reports.example.com/new")))
        }
        val refresh = root.find<SwipeRefreshLayout> { it is SwipeRefreshLayout }!!
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling onRefresh
        // on it takes the path a finished pull gesture takes, without simulating the drag.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        // Both conditions are needed: the new first ID shows the reload arrived, and isRefreshing
        // false shows the spinner was cleared before rows are tapped.
        waitFor { ids(adapter).firstOrNull() == "e-1011" && !refresh.isRefreshing }

        // A contact event opens the contact's detail in the feed's navigation.
        tap(list, adapter, "e-1008")
        val nav = (feed.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        waitFor { nav.currentDestination?.id == R.id.contactDetailFragment }
        // The contact ID reaches the destination as a string argument of the current back stack
        // entry.
        assertEquals("50003", nav.currentBackStackEntry?.arguments?.getString("contactId"))
        nav.popBackStack()
        // tap uses this same RecyclerView instance, so it must be back in the window before its
        // rows can be bound again.
        waitFor { list.isAttachedToWindow }

        // A listing event finds the listing by its MLS number and opens its details.
        tap(list, adapter, "e-1005")
        // The listing is looked up before the details start, so peek waits without consuming the
        // intent, and nextStartedActivity then takes it.
        waitFor { shadowOf(feed).peekNextStartedActivity() != null }
        assertEquals(ListingDetailsActivity::class.java.name, shadowOf(feed).nextStartedActivity.component?.className)

        // "Share app" opens the share-the-app dialog, the feed navigation's shareAppFragment.
        root.findViewById<View>(R.id.materialButton).performClick()
        val host = feed.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // The dialog is added to the nav host's child fragment manager, not the activity's, so the
        // search looks there.
        waitFor { host.childFragmentManager.fragments.any { it is ChatShareAppDescDialogFragment && it.dialog?.isShowing == true } }
    }

    /**
     * Scrolls to the event's row and taps it, as a finger would. The row is looked up again on each
     * try: a page still loading (the header above a refreshed feed) moves the rows meanwhile.
     */
    private fun tap(list: RecyclerView, adapter: FeedAdapter, eventId: String) {
        // A null result also asks for a scroll to the row, so the next waitFor check can find it
        // bound.
        fun holder(): RecyclerView.ViewHolder? {
            val position = adapter.snapshot().items.indexOfFirst { (it as? FeedEventProvider)?.feedEvent?.eventID == eventId }
            return list.findViewHolderForAdapterPosition(position) ?: null.also { list.scrollToPosition(position) }
        }
        waitFor { holder() != null }
        val row = holder()!!.itemView
        (row.find<View> { it.hasOnClickListeners() } ?: row).performClick()
    }
}
