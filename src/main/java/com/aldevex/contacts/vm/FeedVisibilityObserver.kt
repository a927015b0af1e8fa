/*
 * Shows the empty-feed view only when the "feed" entry holds Content whose content is an empty
 * list and the search query is blank. Any other state hides it.
 */
package com.aldevex.contacts.vm

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.aldevex.util.loading.Content
import com.aldevex.util.loading.LoadingStatus
import com.aldevex.util.loading.LoadingStatusMap

internal class FeedVisibilityObserver(
    private val target: MutableLiveData<Int>,
    private val model: ContactsListViewModel
) : Observer<LoadingStatusMap> {
    override fun onChanged(loadingStatusMap: LoadingStatusMap) {
        val event = loadingStatusMap.get("feed")
        val status: LoadingStatus? = event?.peekContent()
        val empty = (status as? Content<*>)?.content as? List<*>
        target.value =
            if (empty?.isEmpty() != true || !model.searchQuery.value.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
