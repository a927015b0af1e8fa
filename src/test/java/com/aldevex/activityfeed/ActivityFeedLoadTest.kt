/*
 * Builds the feed and sentiment services the way NetworkModule wires them and calls them against
 * the StandInRule server with a seeded api token. The feed test reads one page of three older
 * events and checks the parsed actions, layouts, badge colours and temporary entries. It then
 * passes the last event id as the cursor to get the next page. The other test runs checkReview for
 * two sentiments.
 */
package com.aldevex.activityfeed

import android.graphics.Color
import com.aldevex.BaseApplication
import com.aldevex.StandInRule
import com.aldevex.activityfeed.models.FeedAction
import com.aldevex.activityfeed.models.FeedRequest
import com.aldevex.db.network.coroutines.checkReview
import com.aldevex.di.network.NetworkModule
import com.aldevex.viewmodel.UserLikesAppSentiment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The feed's REST layer as the app builds it (NetworkModule's clients and Retrofit, FeedApi,
 * AskForReviewApi) against the stand-in, signed in as the seeded agent dana.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityFeedLoadTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Lazy, so the module is built on first use, after the rule and signIn have run. The general
     * API uses a Gson Retrofit over the api client, and the feed API uses a plain Retrofit over
     * the auth client.
     */
    private val networkModule by lazy {
        NetworkModule().run {
            withServices(
                createApi(createGsonRetrofit(createGson(), createApiClient())),
                createFeedApi(createRetrofit(createAuthClient()))
            )
        }
    }

    @Before
    fun signIn() {
        // commit writes synchronously, so the token is stored before any request is built.
        BaseApplication.appPreferences.edit().putString("api_token", "tok-dana-trial").commit()
    }

    @Test
    fun feedPagesParseIntoEventsAndFollowTheCursor() {
        // execute runs the call on this thread. body() is null on an error response, which the !!
        // turns into a failure.
        val first = networkModule.feedApi.loadFeed(FeedRequest(limit = 3, direction = "older")).execute().body()!!.data

        assertEquals(listOf("e-1010", "e-1009", "e-1008"), first.activitiesList.map { it.eventID })
        assertTrue(first.more)
        // Temporary entries come apart from the activities, each with its absolute index in the
        // feed. This page has one, at index 1.
        assertEquals(listOf(1), first.temporaryList.map { it.absoluteIndex })
        assertEquals("tutorial", first.temporaryList.single().layoutType)

        val favorited = first.activitiesList[0]
        assertEquals("24-510231", (favorited.action as FeedAction.ViewListing).listing?.mlsNumber)
        assertEquals("rich_listing_text", favorited.layoutType)
        // "#fff" is the shorthand the badge expands before parsing.
        assertEquals(Color.WHITE, favorited.listingPreview?.badge?.textColorInt)
        assertEquals(Color.parseColor("#2e7d32"), favorited.listingPreview?.badge?.backgroundColorInt)

        val group = first.activitiesList[1]
        assertEquals(3, (group.action as FeedAction.Group).events?.size)
        assertEquals("rollup_rich_listing_text", group.layoutType)

        // The cursor is the oldest event of the first page, with direction older, so the next page
        // starts right after e-1008.
        val next = networkModule.feedApi.loadFeed(
            FeedRequest(limit = 3, eventIdCursor = first.activitiesList.last().eventID, direction = "older")
        ).execute().body()!!.data

        assertEquals(listOf("e-1007", "e-1006", "e-1005"), next.activitiesList.map { it.eventID })
        val savedSearch = next.activitiesList[0]
        assertEquals("rich_saved_search", savedSearch.layoutType)
        // A delta of 0.0 demands an exact match, and a missing preview falls back to 0.0 and
        // fails.
        assertEquals(43.64, savedSearch.savedSearchPreview?.bounds?.maxLat ?: 0.0, 0.0)
        assertTrue(next.temporaryList.isEmpty())
    }

    @Test
    fun onlyAUserWhoLikesTheAppIsToBeAskedForAReview() = runBlocking {
        assertTrue(checkReview(networkModule, UserLikesAppSentiment.TRUE)?.askForReview == true)
        // A null result counts as true here, so this passes only when the server answers and says
        // not to ask.
        assertFalse(checkReview(networkModule, UserLikesAppSentiment.UNKNOWN)?.askForReview ?: true)
    }
}
