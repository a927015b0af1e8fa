/*
 * A SwipeRefreshLayout that gives its refresh indicator a round Material background with an
 * elevation overlay and follows its RecyclerView child. Vertical scroll checks are passed to the
 * first RecyclerView child. That child's scroll offsets are copied onto this layout by a listener,
 * which is attached when the list is added and removed when the list is removed.
 */
package com.aldevex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

class MaterialSwipeRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {
    /**
     * PILL corners on all sides make the background fully round, and 30f is the overlay elevation
     * until setElevation replaces it.
     */
    private val shapeDrawable: MaterialShapeDrawable = MaterialShapeDrawable.createWithElevationOverlay(context, 30f).apply {
        shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCornerSizes(ShapeAppearanceModel.PILL).build()
    }

    /**
     * first throws NoSuchElementException if no ImageView child exists yet.
     */
    init {
        // The refresh indicator is the layout's ImageView child
        children.first { it is ImageView }.background = shapeDrawable
    }

    override fun canScrollVertically(direction: Int): Boolean {
        // With no RecyclerView child this is false, for example for direction -1, which asks
        // whether the list can scroll up.
        return children.firstOrNull { it is RecyclerView }?.canScrollVertically(direction) ?: false
    }

    // Mirrors the child list's scroll offsets onto this layout
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            scrollY = recyclerView.scrollY

            scrollX = recyclerView.scrollX

        }
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child is RecyclerView) {
            child.addOnScrollListener(scrollListener)
        }
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        if (child is RecyclerView) {
            child.removeOnScrollListener(scrollListener)
        }
    }

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        // Keeps the drawable's overlay tint in step with the view's own elevation.
        shapeDrawable.elevation = elevation
    }
}
