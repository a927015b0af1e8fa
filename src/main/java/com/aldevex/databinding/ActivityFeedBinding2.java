/*
 * Binds the activity feed layout to an ActivityFeedViewModel: three LiveData values drive a
 * progress include, the visibility of an included layout's root and a swipe-refresh state. Each
 * setter or LiveData change ORs a bit into mDirtyFlags and requests a rebind. executeBindings then
 * takes and clears those bits under the lock and redoes only the groups whose mask they hit. Local
 * fields 0 to 4 link the two includes and the three LiveData sources to their change handlers.
 * setLifecycleOwner, hasPendingBindings, invalidateAll and executeBindings are each passed on to
 * both included bindings.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import com.aldevex.BR;
import com.aldevex.activityfeed.vm.ActivityFeedViewModel;
import com.aldevex.ui.DataBindingAdapters;
import com.aldevex.util.ktx.ViewInsetsKt;

public class ActivityFeedBinding2 extends ActivityFeedBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    // Thirteen slots: indices 0 to 5 are tagged views, 6 and 7 hold the two included bindings, and
    // 8 to 12 hold the views found by id below.
    sIncludes = new ViewDataBinding.IncludedLayouts(13);
    // The progress-bar layout is included inside the view at slot 5 and its binding lands in slot
    // 6; the empty-feed layout is included in the root at slot 0 and lands in slot 7.
    sIncludes.setIncludes(5, 
      new String[] {"component_progress_bar"},
      new int[] {6},
      new int[] {com.aldevex.R.layout.component_progress_bar});
    sIncludes.setIncludes(0, 
      new String[] {"view_empty_feed"},
      new int[] {7},
      new int[] {com.aldevex.R.layout.view_empty_feed});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.aldevex.R.id.app_bar_motion_layout, 8);
    sViewsWithIds.put(com.aldevex.R.id.toolbar, 9);
    sViewsWithIds.put(com.aldevex.R.id.materialButton, 10);
    sViewsWithIds.put(com.aldevex.R.id.fab, 11);
    sViewsWithIds.put(com.aldevex.R.id.new_activity, 12);
  }

  /**
   * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x40 before
   * any binding runs. Bits: 0x20 view model set, 0x40 full refresh, 0x2/0x8/0x10 the LiveData in
   * slots 1/3/4, 0x1/0x4 the included bindings.
   */
  private long mDirtyFlags = -1;

  public ActivityFeedBinding2(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  /**
   * Only a whole-object change (BR._all) marks anything dirty, here and in the handlers below; any
   * other field id is reported as unhandled.
   */
  private boolean onChildBindingChanged(ProgressBinding ChildBinding, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onIncludedChanged(ViewEmptyFeedBinding Included, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onVisibilityChanged(LiveData<Integer> Visibility, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  private boolean onRefreshChanged(LiveData<Boolean> Refresh, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onEmptyChanged(LiveData<Boolean> Empty, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  /**
   * Routes by local field slot: 1 is progressVisible, 3 the empty-view visibility and 4 the
   * swipe-refreshing value, as registered in executeBindings; 0 and 2 are the included bindings,
   * and unknown slots return false.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onIncludedChanged((ViewEmptyFeedBinding) object, fieldId);
      case 1:
        return onRefreshChanged((LiveData<Boolean>) object, fieldId);
      case 2:
        return onChildBindingChanged((ProgressBinding) object, fieldId);
      case 3:
        return onVisibilityChanged((LiveData<Integer>) object, fieldId);
      case 4:
        return onEmptyChanged((LiveData<Boolean>) object, fieldId);
    }
    return false;
  }

  /**
   * The owner is forwarded to both includes so the LiveData they observe is tied to the same
   * lifecycle.
   */
  @Override
  public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    this.progressInclude.setLifecycleOwner(lifecycleOwner);
    this.toolbarInclude.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean handled = true;
    if (BR.viewModel == variableId) {
      setViewModel((ActivityFeedViewModel) variable);
    } else {
      handled = false;
    }
    return handled;
  }

  @Override
  public void setViewModel(@Nullable ActivityFeedViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized(this) {
      // Bit 0x20 is in all three group masks, so a new view model re-reads and re-registers every
      // LiveData but does not redo the insets.
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing under the lock means changes that arrive during binding set fresh
      // bits and cause another pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    ActivityFeedViewModel viewModel = this.mViewModel;
    boolean refreshingIsRefreshing = false;
    LiveData<Boolean> progressVisible = null;
    LiveData<Boolean> refresh = null;
    Boolean progressVisibleGetValue = null;
    Boolean refreshGetValue = null;
    Integer emptyViewVisibilityGetValue = null;
    int viewModelEmptyViewVisibilityValue = 0;
    LiveData<Integer> emptyViewVisibility = null;

    // 0x7a is the union of the three group masks below; example: after setViewModel only 0x20 is
    // set, 0x20 & 0x7a is nonzero, and each group runs.
    if ((dirtyFlags & 0x7aL) != 0) {

      if ((dirtyFlags & 0x62L) != 0) {

            if (viewModel != null) {
              // read viewModel.getProgressVisible()
              progressVisible = viewModel.getProgressVisible();
            }
            // Called even when the source is null, so slot 1 switches its observer to the new
            // source or to none.
            updateLiveDataRegistration(1, progressVisible);

            if (progressVisible != null) {
              // read viewModel.getProgressVisible().getValue()
              progressVisibleGetValue = progressVisible.getValue();
            }
      }
      if ((dirtyFlags & 0x68L) != 0) {

            if (viewModel != null) {
              // read viewModel.getEmptyViewVisibility()
              emptyViewVisibility = viewModel.getEmptyViewVisibility();
            }
            updateLiveDataRegistration(3, emptyViewVisibility);

            if (emptyViewVisibility != null) {
              // read viewModel.getEmptyViewVisibility().getValue()
              emptyViewVisibilityGetValue = emptyViewVisibility.getValue();
            }
        // read ViewDataBinding.safeUnbox(viewModel.getEmptyViewVisibility().getValue())
        viewModelEmptyViewVisibilityValue = ViewDataBinding.safeUnbox(emptyViewVisibilityGetValue);
      }
      if ((dirtyFlags & 0x70L) != 0) {

            if (viewModel != null) {
              // read viewModel.getSwipeRefreshing()
              refresh = viewModel.getSwipeRefreshing();
            }
            updateLiveDataRegistration(4, refresh);

            if (refresh != null) {
              // read viewModel.getSwipeRefreshing().getValue()
              refreshGetValue = refresh.getValue();
            }
        // A missing value unboxes to false, so the layout is shown as not refreshing.
        refreshingIsRefreshing = ViewDataBinding.safeUnbox(refreshGetValue);
      }
    }
    // Insets padding is applied only when 0x40 is set, that is after construction or
    // invalidateAll, never on ordinary data changes.
    if ((dirtyFlags & 0x40L) != 0) {
      dev.chrisbanes.insetter.ViewinsetterKt.applySystemWindowInsetsToPadding
          (this.appBar, false, true, false, false, false);
      ViewInsetsKt.applyInsetsPadding
          (this.recyclerView, false, false, false, true);
      ViewInsetsKt.applyRootInsetsPadding
          (this.frameLayoutTwo, false, false, false, true);
    }
    if ((dirtyFlags & 0x62L) != 0) {
      // Passes the LiveData itself, not its value, so the progress binding observes it on its own.
      this.progressInclude.setLoading(progressVisible);
    }
    if ((dirtyFlags & 0x68L) != 0) {
      // The included layout is shown or hidden by setting its root view's visibility to the
      // unboxed int.
      this.toolbarInclude.getRoot().setVisibility(viewModelEmptyViewVisibilityValue);
    }
    if ((dirtyFlags & 0x70L) != 0) {
      DataBindingAdapters.setRefreshing(this.refreshLayout,
          refreshingIsRefreshing);
    }
    // Included bindings run after this pass so they see the values just handed to them.
    executeBindingsOn(progressInclude);
    executeBindingsOn(toolbarInclude);
  }

  /**
   * @return true if the binding has pending updates that might change the data.
   */
  @Override
  public boolean hasPendingBindings() {
    // Own bits are checked first under the lock; pending work in either include also counts.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (progressInclude.hasPendingBindings()) {
      return true;
    }
    if (toolbarInclude.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  /**
   * Marks all expressions as dirty, including those of the included bindings, and requests a rebind.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assignment, not OR: 0x40 alone is enough because every group mask contains it.
      mDirtyFlags = 0x40L;
    }
    progressInclude.invalidateAll();
    toolbarInclude.invalidateAll();
    requestRebind();
  }

  private ActivityFeedBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 5 is the local field count, matching the five cases in onFieldChange.
    super(bindingComponent, root, 5
        , (com.google.android.material.appbar.AppBarLayout) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
        , (com.aldevex.databinding.ProgressBinding) bindings[6]
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
        , (com.aldevex.databinding.ViewEmptyFeedBinding) bindings[7]
        , (com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton) bindings[11]
        , (com.google.android.material.button.MaterialButton) bindings[10]
        , (com.google.android.material.chip.Chip) bindings[12]
        , (com.airbnb.epoxy.EpoxyRecyclerView) bindings[3]
        , (com.aldevex.ui.custom.MaterialSwipeRefreshLayout) bindings[2]
        , (com.aldevex.util.NonClickableToolbar) bindings[9]
        , (android.widget.FrameLayout) bindings[5]
        , (android.widget.FrameLayout) bindings[4]
        );
    // Clears the tags on the bound views once mapBindings has used them to fill the array.
    this.appBar.setTag(null);
    this.coordinatorLayout.setTag(null);
    this.frameLayout.setTag(null);
    this.frameLayoutTwo.setTag(null);
    this.recyclerView.setTag(null);
    this.refreshLayout.setTag(null);
    setRootTag(root);
    // Leaves 0x40 set so the first executeBindings applies everything, including insets.
    invalidateAll();
  }

}
