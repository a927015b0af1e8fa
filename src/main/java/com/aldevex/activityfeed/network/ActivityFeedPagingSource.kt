/*
 * Supplies pages of feed events to the Paging library, keyed by event ID cursors. Each load marks
 * the shared "feed" status as loading, then fetches a page on the IO dispatcher. It then reshapes
 * the returned list, marking a selected event, optionally replacing the data with generated events
 * and placing temporary items on a first page. It ends by deriving the previous and next keys from
 * the first and last event IDs. LiveData fields are only written inside main-dispatcher blocks.
 */
package com.aldevex.activityfeed.network

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.aldevex.activityfeed.models.FeedAction
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.models.FeedRequest
import com.aldevex.activityfeed.vm.ActivityFeedViewModel.InitialLoadInfo
import com.aldevex.feed.generateEvents
import com.aldevex.di.network.NetworkModule
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.ErrorStatus
import com.aldevex.util.loading.Loading
import com.aldevex.util.loading.LoadingStatusLiveData
import dev.jaldalix.ktx.event.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * When refresh is true, every page's server data is swapped for locally generated events, but keys
 * and the new-activity check still follow the server response.
 */
class ActivityFeedPagingSource(
    val networkService: NetworkModule,
    val loading: LoadingStatusLiveData,
    private val refresh: Boolean,
    private val selection: InitialLoadInfo?,
    val notificationEvent: MutableLiveData<Event<FeedEvent>>,
    val newActivityVisibility: MutableLiveData<Int>
) :
    PagingSource<String, FeedEvent>() {

    private var canLoadPrevious = true

    /**
     * Status is set on the main thread because LiveData values may only be set there; every path
     * ends in Content (a first page), Loading(false) or ErrorStatus under the same "feed" key.
     */
    override suspend fun load(params: LoadParams<String>): LoadResult<String, FeedEvent> {
        withContext(Dispatchers.Main) {
            loading.setLoadingStatus("feed", Loading(true))
        }

        return try {
            val direction = when (params) {
                is LoadParams.Prepend -> Direction.NEWER
                is LoadParams.Append -> Direction.OLDER
                is LoadParams.Refresh -> Direction.OLDER
            }
            val key: String? = params.key
            val feedRequest = FeedRequest(
                limit = params.loadSize,
                eventIdCursor = key,
                direction = direction.key
            )

            // execute() blocks the thread, so the call runs on the IO dispatcher.
            val response = withContext(Dispatchers.IO) {
                networkService.feedApi.loadFeed(feedRequest).execute()
            }
            // An error body is only logged; the load continues, and a missing body yields an empty
            // page.
            response.errorBody()?.string()?.let {
                Timber.d(it)
                Timber.i(response.raw().request.toString())
                Timber.w(response.raw().code.toString())
            }
            // Kept mutable because later steps remove, replace and insert items in place.
            val events =
                response.body()?.data?.activitiesList?.toMutableList() ?: mutableListOf<FeedEvent>()
            val insertedEvents = response.body()?.data?.temporaryList



            // A prepended page loses its last element, so 20 returned events become 19.
            if (params is LoadParams.Prepend) {
                events.lastOrNull()?.let { events.remove(it) }
            }

            // Counted after the prepend trim but before generated or inserted items, so it
            // reflects server data only.
            val initialResults = events.size

            // Only the first event with the selected ID is used; a group action is expanded before
            // the event is posted.
            if (selection?.openOnLoad == true) {
                events.firstOrNull { it.eventID == selection.eventId }?.let { event ->
                    (event.action as? FeedAction.Group)?.expanded = true
                    withContext(Dispatchers.Main) {
                        notificationEvent.value = Event(event)
                    }

                }
            }

            if (refresh) {
                events.clear()
                events.addAll(generateEvents(params.loadSize))
            }

            // Items are inserted one at a time, so earlier inserts shift later indices. With 10
            // events, index 3 goes to position 3 and borrows the timestamp of element 2. Index 0
            // gets a null timestamp. Index 10 or more is appended with the last timestamp, or
            // dropped when the list is empty.
            if (params is LoadParams.Refresh && insertedEvents != null) {
                //look at insertedEvents, add them at approproate places
                insertedEvents.forEach {
                    val insertAt = it.absoluteIndex
                    if (insertAt != null) {
                        if (events.size > insertAt) {
                            val elementAtIndex = events.getOrNull(insertAt - 1)
                            events.add(insertAt, it.copy(timestamp = elementAtIndex?.timestamp))
                        } else {
                            if (events.isNotEmpty()) {
                                events.add(
                                    it.copy(timestamp = events.lastOrNull()?.timestamp)
                                )
                            }
                        }
                    }
                }
            }
            // A refresh requests OLDER, so a first page gets a next key whenever the server
            // reports more.
            val nextPageKey =
                if (refresh || (response.body()?.data?.more == true && (direction == Direction.OLDER || direction == Direction.MIDDLE))
                ) {
                    events.lastOrNull()?.eventID

                } else {
                    null
                }

            // A first page always offers a previous key, unless it is empty, in which case the key
            // is null and prepending stops.
            val prevPageKey =
                if (
                    params is LoadParams.Refresh ||
                    (response.body()?.data?.more == true && (direction == Direction.NEWER || direction == Direction.MIDDLE))
                ) {
                    events.firstOrNull()?.eventID
                } else {
                    null
                }

            // Shown whenever the server returned at least one event, whatever the page direction.
            if (canLoadPrevious && initialResults > 0) {
                Timber.i("PreviousPageKey: $prevPageKey")
                withContext(Dispatchers.Main) {
                    newActivityVisibility.value = View.VISIBLE
                }
            }


            withContext(Dispatchers.Main) {
                // A first page is recorded as its content, so an empty feed shows the empty view.
                loading.setLoadingStatus("feed", if (params is LoadParams.Refresh) Content(events) else Loading(false))
            }
            LoadResult.Page(
                data = events, prevKey = prevPageKey, nextKey = nextPageKey
            )
        } catch (e: Exception) {
            // Any exception, including a network failure, becomes a Paging error result, and the
            // status records the same exception.
            Timber.e(e)
            withContext(Dispatchers.Main) {
                loading.setLoadingStatus("feed", ErrorStatus(e))
            }
            LoadResult.Error(e)
        }
    }

    /**
     * No key: a refresh starts again from the newest events.
     */
    override fun getRefreshKey(state: PagingState<String, FeedEvent>): String? = null

    /**
     * The key string is what the request sends as its direction.
     */
    enum class Direction(val key: String) {
        OLDER("older"), MIDDLE("middle"), NEWER("newer")
    }
}
