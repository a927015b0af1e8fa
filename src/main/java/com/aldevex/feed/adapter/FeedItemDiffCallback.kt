/*
 * Lets DiffUtil match feed items across list updates: isSameItemAs decides whether two items are
 * the same, and full equality decides whether a matched row must be redrawn.
 */
package com.aldevex.feed.adapter

import androidx.recyclerview.widget.DiffUtil
import com.aldevex.activityfeed.vm.FeedUIItem

object FeedItemDiffCallback : DiffUtil.ItemCallback<FeedUIItem>() {
    override fun areContentsTheSame(oldItem: FeedUIItem, newItem: FeedUIItem): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: FeedUIItem, newItem: FeedUIItem): Boolean {
        return oldItem.isSameItemAs(newItem)
    }
}
