/*
 * Builds ActivityFeedPagingSource on NetworkModule's services after signing in, then loads pages
 * whose keys are event id strings. The first refresh of three events comes back with a tutorial
 * item inserted after the newest one. Its prevKey and nextKey are its first and last event ids,
 * and its data is posted as Content under the "feed" status. An append starts after the given id,
 * and the last page has a null nextKey.
 */
package com.aldevex.feedprofile

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import com.aldevex.StandInRule
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.network.ActivityFeedPagingSource
import com.aldevex.di.network.NetworkModule
import com.aldevex.shell.waitFor
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.LoadingStatusLiveData
import com.aldevex.util.loading.LoadingUIElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The feed's paging rules (ActivityFeedPagingSource) over the stand-in's POST /load: the cursor keys,
 * the inserted events of the first page, the end of the feed and the "feed" loading status.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityFeedPagingTest {
    @get:Rule
    val standIn = StandInRule()

    private val loading = LoadingStatusLiveData(LoadingUIElement.PROGRESS_BAR)

    /**
     * lazy, so signing in happens inside the test while the rule is active, and only once.
     */
    private val source by lazy {
        signInAsDana()
        val network = NetworkModule().run {
            // Two Retrofit clients are used: the Gson one over the api client feeds createApi, and
            // the one over the auth client feeds createFeedApi.
            withServices(createApi(createGsonRetrofit(createGson(), createApiClient())), createFeedApi(createRetrofit(createAuthClient())))
        }
        ActivityFeedPagingSource(network, loading, false, null, MutableLiveData(), MutableLiveData())
    }

    /** Loads off the main thread; the source sets its status on the main looper, which this runs meanwhile. */
    private fun load(params: LoadParams<String>): LoadResult.Page<String, FeedEvent> {
        // load suspends. Running it on IO with async leaves this thread free for waitFor to run
        // the main looper, where the status is set.
        val result = GlobalScope.async(Dispatchers.IO) { source.load(params) }
        waitFor { result.isCompleted }
        // The result has already completed, so runBlocking returns at once; a result that is not a
        // Page fails the cast.
        return runBlocking { result.await() } as LoadResult.Page
    }

    @Test
    fun pagesFollowTheCursorToTheEndOfTheFeed() {
        val first = load(LoadParams.Refresh(null, 3, false))
        // Three events were requested and four items come back, because the tutorial "t-1" is not
        // counted.
        assertEquals(listOf("e-1010", "t-1", "e-1009", "e-1008"), first.data.map { it.eventID })
        // The inserted tutorial takes the time of the event before it.
        assertEquals(first.data[0].timestamp, first.data[1].timestamp)
        assertEquals("e-1010" to "e-1008", first.prevKey to first.nextKey)
        assertTrue((loading.value!!["feed"]!!.peekContent() as Content<*>).content == first.data)

        val second = load(LoadParams.Append("e-1008", 3, false))
        assertEquals(listOf("e-1007", "e-1006", "e-1005"), second.data.map { it.eventID })
        // An appended page has no prevKey.
        assertEquals(null to "e-1005", second.prevKey to second.nextKey)

        // After "e-1002" only "e-1001" remains, fewer than three, so this is the end of the feed.
        val last = load(LoadParams.Append("e-1002", 3, false))
        assertEquals(listOf("e-1001"), last.data.map { it.eventID })
        assertNull(last.nextKey)
    }
}
