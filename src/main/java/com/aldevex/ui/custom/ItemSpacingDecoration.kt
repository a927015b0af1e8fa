/*
 * Sets per-item offsets for a RecyclerView from two dimension resources, which are read once at
 * construction.
 */
package com.aldevex.ui.custom

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces a list's items: each item gets the horizontal padding on both sides, and the vertical
 * padding between it and the next one along [orientation] (none after the last item).
 */
class ItemSpacingDecoration(
    context: Context,
    private val orientation: Int = RecyclerView.VERTICAL,
    @DimenRes paddingHorizontalResId: Int,
    @DimenRes paddingVerticalResId: Int
) : RecyclerView.ItemDecoration() {
    private val horizontal = context.resources.getDimensionPixelOffset(paddingHorizontalResId)
    private val vertical = context.resources.getDimensionPixelOffset(paddingVerticalResId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With no adapter the count is 0, so only position -1, a view no longer bound, counts as
        // last. In a list of 5 items, position 4 is last and gets no trailing gap.
        val last = position == (parent.adapter?.itemCount ?: 0) - 1
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(horizontal, 0, horizontal, if (last) 0 else vertical)
        } else {
            // In a horizontal list the gap between items is the horizontal size, on the right, and
            // the vertical size pads the top and bottom.
            outRect.set(0, vertical, if (last) 0 else horizontal, vertical)
        }
    }
}
