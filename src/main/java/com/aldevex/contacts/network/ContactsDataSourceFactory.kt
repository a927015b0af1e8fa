/*
 * Serves contacts from the local database page by page, matching names against the current query
 * text, and keeps the most recent paging source so that later changes can invalidate it.
 * createPagingSource builds each new source and stores it. After setObservers is called, query
 * changes invalidate that source only after a 250 ms pause, while filter changes invalidate it at
 * once.
 */
package com.aldevex.contacts.network

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.paging.PagingSource
import com.apollographql.apollo.ApolloClient
import com.aldevex.BaseApplication
import com.aldevex.contacts.dao.Contact
import com.aldevex.fragment.AgentContact
import com.aldevex.util.loading.LoadingStatusLiveData
import dev.jaldalix.ktx.mutableLiveData
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ContactsDataSourceFactory (
    private val scope: CoroutineScope,
    loading: LoadingStatusLiveData,
    private val queryText: LiveData<String>,
    private val filter: LiveData<(AgentContact) -> Boolean>
) {

    /**
     * Null until createPagingSource first runs; until then, query and filter changes invalidate
     * nothing.
     */
    var pagingSource: PagingSource<Int, Contact>? = null
        private set
    private var currentQuery = ""

    @SuppressLint("RestrictedApi")
    fun createPagingSource(): PagingSource<Int, Contact> {
        // Wrapping the text in % makes a contains match, so "ann" becomes "%ann%".
        val ps = BaseApplication.app.database.getContactDao().pagingSource("%${queryText.value}%")
        pagingSource = ps
        return ps
    }

    @Inject
    lateinit var apolloClient: ApolloClient

    init {
        // Fills apolloClient, so it must not be read before this line runs.
        BaseApplication.app.appComponent.injectContactsDataSourceFactory(this)

        mutableLiveData(true)
    }

    fun setObservers(lifecycleOwner: LifecycleOwner) {
        var timerJob: Job? = null
        queryText.observe(lifecycleOwner) {
            // currentQuery changes only when a timer fires, so a value equal to the last applied
            // query starts no timer.
            if (currentQuery != it) {
                // Cancelling the pending timer debounces typing: "a", "an", "ann" entered less
                // than 250 ms apart cause one invalidation, after "ann".
                timerJob?.cancel()
                timerJob = scope.launch {
                    delay(250) // 0.25 sec timer.
                    currentQuery = it
                    pagingSource?.invalidate()
                }
            }
        }

        filter.observe(lifecycleOwner) {
            pagingSource?.invalidate()
        }
    }
}
