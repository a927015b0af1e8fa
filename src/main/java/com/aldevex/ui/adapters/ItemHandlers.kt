package com.aldevex.ui.adapters

import android.view.View

/**
 * Click callbacks that may be used by [PagedItemAdapter]s.
 */
class ItemHandlers<T: Any>(
        val onItemClick: ((v: View, item: T) -> Unit)? = null,
        val onItemLongClick: ((v: View, item: T) -> Boolean)? = null
)
