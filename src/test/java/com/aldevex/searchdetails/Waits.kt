/*
 * Polling helpers for the searchdetails tests. waitFor alternates real sleeps with advancing the
 * paused main looper's clock. search turns the search manager's callback into a blocking call
 * built on waitFor.
 */
package com.aldevex.searchdetails

import android.os.Looper
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.SearchCallback
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper (and its frames) until the condition holds; background tasks finish on
 * their own threads meanwhile.
 */
fun waitFor(what: String, condition: () -> Boolean) {
    // The limit is 10 seconds of real time. The condition is checked once more after the loop, so
    // a timeout fails with the text that names what was awaited.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        // idleFor moves the looper clock forward by 20 ms, so delayed posts and frame callbacks
        // run, not only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
    }
    assertTrue("timed out waiting for $what", condition())
}

/**
 * The listings a property search with these criteria gives, through the app's search manager.
 */
fun search(criteria: FilterCriteria): List<HomeAnnotation> {
    // Stays null until a callback runs: a result list ends the wait, no results becomes an empty
    // list, and an error fails the test with the cause attached.
    var results: List<HomeAnnotation>? = null
    BaseApplication.getSearchManager().setCallback(object : SearchCallback {
        // Hands the list back unchanged, so no listing is dropped before onSearchComplete.
        override fun filterResults(filterCriteria: FilterCriteria, propertyList: List<HomeAnnotation>, totalListings: Int) = propertyList

        override fun onSearchComplete(filterCriteria: FilterCriteria, propertyList: List<HomeAnnotation>, totalListings: Int) {
            results = propertyList
        }

        override fun onNoResults(filterCriteria: FilterCriteria?) {
            results = emptyList()
        }

        override fun onSearchError(filterCriteria: FilterCriteria?, e: Exception) {
            throw AssertionError("search failed", e)
        }
    })
    BaseApplication.getSearchManager().search(criteria)
    waitFor("the search") { results != null }
    return results!!
}
