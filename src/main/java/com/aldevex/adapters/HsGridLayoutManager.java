/*
 * Grid layout manager whose smooth scrolling reuses one LinearSmoothScroller. The scroller takes
 * its direction from this manager and caps the duration of each scroll step, so long jumps finish
 * quickly instead of slowing with distance.
 */
package com.aldevex.adapters;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class HsGridLayoutManager extends GridLayoutManager {

  private LinearSmoothScroller smoothScroller;

  public HsGridLayoutManager(Context context, int itemOffset) {
    // itemOffset is passed to GridLayoutManager as the span count.
    super(context, itemOffset);
    smoothScroller = new LinearSmoothScroller(context) {

      @Override public PointF computeScrollVectorForPosition(int targetPosition) {
        return HsGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
      }

      @Override protected int calculateTimeForScrolling(int dx) {
        // Cap the computed time at 300
        return Math.min(300, super.calculateTimeForScrolling(dx));
      }
    };
  }

  @Override public boolean supportsPredictiveItemAnimations() {
    return true;
  }

  @Override public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    // The same scroller instance is given a new target on each call rather than created anew.
    smoothScroller.setTargetPosition(position);
    startSmoothScroll(smoothScroller);
  }

}
