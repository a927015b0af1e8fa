/*
 * Abstract data-binding class for the activity feed layout. It holds typed references to the
 * layout's views, two nested bindings for included layouts, and the ActivityFeedViewModel
 * variable. Subclasses supply setViewModel, and getViewModel returns the field they fill. Both
 * inflate methods end in ViewDataBinding.inflateInternal with the feed layout resource; the
 * shorter one uses the default binding component. The constructor registers the two nested
 * bindings with setContainedBinding so they belong to this binding.
 */
package com.aldevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.aldevex.LayoutResources;
import com.aldevex.activityfeed.vm.ActivityFeedViewModel;
import com.aldevex.ui.custom.MaterialSwipeRefreshLayout;
import com.aldevex.util.NonClickableToolbar;

public abstract class ActivityFeedBinding extends ViewDataBinding {
  public final AppBarLayout appBar;

  public final ConstraintLayout constraintLayout;

  /**
   * Binding for the included progress layout. Its own variables, such as loading, are set through
   * this reference.
   */
  public final ProgressBinding progressInclude;

  public final CoordinatorLayout coordinatorLayout;

  public final ViewEmptyFeedBinding toolbarInclude;

  public final ExtendedFloatingActionButton fab;

  public final MaterialButton button;

  public final Chip chip;

  public final EpoxyRecyclerView recyclerView;

  public final MaterialSwipeRefreshLayout refreshLayout;

  public final NonClickableToolbar toolbar;

  public final FrameLayout frameLayout;

  public final FrameLayout frameLayoutTwo;

  /**
   * Read by getViewModel and written only by subclasses, so it is null until a subclass stores a
   * view model.
   */
  protected ActivityFeedViewModel mViewModel;

  protected ActivityFeedBinding(final Object _bindingComponent, final View _root, final int _localFieldCount,
      final AppBarLayout appBar, final ConstraintLayout constraintLayout,
      final ProgressBinding progressInclude, final CoordinatorLayout coordinatorLayout,
      final ViewEmptyFeedBinding toolbarInclude, final ExtendedFloatingActionButton fab,
      final MaterialButton button, final Chip chip, final EpoxyRecyclerView recyclerView,
      final MaterialSwipeRefreshLayout refreshLayout, final NonClickableToolbar toolbar,
      final FrameLayout frameLayout, final FrameLayout frameLayoutTwo) {
    // _localFieldCount tells the base class how many observable fields this binding tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.constraintLayout = constraintLayout;
    this.progressInclude = progressInclude;
    // Registering the included binding as contained ties it to this binding, so it runs its
    // pending bindings along with this one.
    setContainedBinding(this.progressInclude);
    this.coordinatorLayout = coordinatorLayout;
    this.toolbarInclude = toolbarInclude;
    setContainedBinding(this.toolbarInclude);
    this.fab = fab;
    this.button = button;
    this.chip = chip;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.toolbar = toolbar;
    this.frameLayout = frameLayout;
    this.frameLayoutTwo = frameLayoutTwo;
  }

  public abstract void setViewModel(ActivityFeedViewModel viewModel);

  public ActivityFeedViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the component from DataBindingUtil.getDefaultComponent, so no custom binding component is
   * involved.
   */
  public static ActivityFeedBinding inflate(final LayoutInflater inflater,
      final ViewGroup root, final boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast relies on the feed layout resource inflating to an ActivityFeedBinding subclass.
   */
  @Deprecated
  public static ActivityFeedBinding inflate(final LayoutInflater inflater,
      final ViewGroup root, final boolean attachToRoot, final Object component) {
    return (ActivityFeedBinding) ViewDataBinding.inflateInternal(inflater, LayoutResources.fragment_activity_feed, root, attachToRoot, component);
  }
}
