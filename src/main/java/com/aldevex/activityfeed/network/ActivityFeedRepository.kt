/*
 * Creates paging sources for the activity feed and keeps the most recent one so it can be
 * invalidated later. Each new source receives the current refresh flag and the selection read from
 * initialLoadInfo. So setNetworkRefreshing must run before a source is built for the flag to reach
 * it. A non-null value posted to initialLoadInfo while it is observed invalidates the current
 * source, and invalidate clears that value before doing the same.
 */
package com.aldevex.activityfeed.network

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.paging.PagingSource
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.di.network.NetworkModule
import com.aldevex.util.loading.LoadingStatusLiveData
import dev.jaldalix.ktx.event.Event
import dev.jaldalix.ktx.mutableLiveData

class ActivityFeedRepository(
    private val networkService: NetworkModule,
    private val loadingState: LoadingStatusLiveData,
    private val initialLoadInfo: MutableLiveData<Event<ActivityFeedViewModel.InitialLoadInfo>?>,
    private val newActivityVisibility: MutableLiveData<Int>
) {
    val newActivityEvents: MutableLiveData<Event<FeedEvent>> = mutableLiveData()
    /**
     * The flag is passed by value into each new source, so changing it later does not affect a
     * source that is already built.
     */
    private var networkRefreshing = false
    /**
     * Holds only the latest source and stays null until createPagingSource first runs, so
     * invalidation does nothing before then.
     */
    private var pagingSource: PagingSource<String, FeedEvent>? = null

    fun createPagingSource(): PagingSource<String, FeedEvent> {
        val info = initialLoadInfo.value?.peekContent()
        val source = ActivityFeedPagingSource(
            networkService = networkService,
            loading = loadingState,
            refresh = networkRefreshing,
            selection = info,
            notificationEvent = newActivityEvents,
            newActivityVisibility = newActivityVisibility
        )
        pagingSource = source
        return source
    }

    fun invalidate() {
        // Skipping the set when the value is already null avoids a needless dispatch to observers,
        // which ignore null anyway.
        if (initialLoadInfo.value != null) {
            initialLoadInfo.value = null
        }
        pagingSource?.invalidate()
    }

    fun setNetworkRefreshing(networkRefreshing: Boolean) {
        this.networkRefreshing = networkRefreshing
    }

    fun isNetworkRefreshing() = this.networkRefreshing

    fun observeInitialLoad(lifecycleOwner: LifecycleOwner) {
        // Only non-null infos trigger invalidation, so the null written by invalidate does not
        // cause a second reload.
        initialLoadInfo.observe(lifecycleOwner, Observer { info ->
            if (info != null) pagingSource?.invalidate()
        })
    }
}
