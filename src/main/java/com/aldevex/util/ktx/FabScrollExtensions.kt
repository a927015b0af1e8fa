/*
 * Keeps an extended FAB extended while the first list item is visible and shrinks it once the list
 * scrolls past that item, checking on every scroll change of the RecyclerView.
 */
package com.aldevex.util.ktx

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

fun ExtendedFloatingActionButton.shrinkOnRecyclerViewScroll(recyclerView: RecyclerView) {
    // setOnScrollChangeListener replaces any scroll-change listener already set on this
    // RecyclerView.
    recyclerView.setOnScrollChangeListener { _, _, _, _, _ ->
        val visibleItemPosition =
            (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: (recyclerView.layoutManager as? GridLayoutManager)?.findFirstVisibleItemPosition()
        // A null position, from a layout manager that is not linear, keeps the button extended. A
        // position of -1 for an empty list matches neither branch, so the state stays as it is.
        // The isExtended checks stop extend or shrink from re-running on each scroll event.
        if ((visibleItemPosition == null || visibleItemPosition == 0) && !isExtended) {
            extend()
        } else if (visibleItemPosition != null && visibleItemPosition > 0 && isExtended) {
            shrink()
        }
    }
}
