/*
 * Supplies the activity feed's paged list adapter. It reuses the shared paged adapter with
 * feed-specific diffing and picks each row's layout from the item itself.
 */
package com.aldevex.feed.adapter

import androidx.lifecycle.LifecycleOwner
import com.aldevex.LayoutResources
import com.aldevex.activityfeed.vm.FeedUIItem
import com.aldevex.ui.adapters.ItemHandlers
import com.aldevex.ui.adapters.PagedItemAdapter

/**
 * A [PagedItemAdapter] for showing [FeedUIItem]s in the activity feed.
 */
class FeedAdapter(
    handler: ItemHandlers<FeedUIItem>,
    lifecycleOwner: LifecycleOwner
) : PagedItemAdapter<FeedUIItem>(
    handler = handler,
    lifecycleOwner = lifecycleOwner,
    diffCallback = FeedItemDiffCallback
) {
    /**
     * A null item, such as at a position not yet loaded, gets the blank event layout instead of
     * failing.
     */
    override fun getLayoutId(position: Int): Int {
        return getItem(position)?.viewType
            ?: LayoutResources.component_feed_event_blank
    }
}
