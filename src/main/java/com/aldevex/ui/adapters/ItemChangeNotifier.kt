package com.aldevex.ui.adapters

/**
 * Allows for an item change in an adapter without having to subscribe to the adapters data observer list.
 *
 * @see [RecyclerView.Adapter.notifyItemChanged]
 */
interface ItemChangeNotifier {
    /**
     * Notify any registered observers that the item at `position` has changed.
     *
     * @see [RecyclerView.Adapter.notifyItemChanged]
     */
    fun notifyItemChanged(position: Int)
}
