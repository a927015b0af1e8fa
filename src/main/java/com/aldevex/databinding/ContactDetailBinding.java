/*
 * Declares the view fields and inflation entry points for the contact detail screen's binding. The
 * constructor stores each view passed in and registers the progress include as a contained
 * binding. inflate loads fragment_contact_detail and returns whatever concrete subclass the data
 * binding runtime builds for it.
 */
package com.aldevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.aldevex.contacts.vm.ContactDetailViewModel;
import com.aldevex.util.NonClickableToolbar;

public abstract class ContactDetailBinding extends ViewDataBinding {

  /**
   * Held for subclasses; setViewModel is abstract so the concrete binding decides which dirty bits
   * a new model sets.
   */
  protected ContactDetailViewModel viewModel;
  public final AppBarLayout appBarLayout;
  public final FrameLayout contentContainer;
  public final CoordinatorLayout coordinatorLayout;
  public final ExtendedFloatingActionButton fab;
  public final ProgressBinding includedLayout;
  public final ImageView imageView;
  public final MotionLayout motionLayout;
  public final EpoxyRecyclerView recyclerView;
  public final TextView subtitleView;
  public final NonClickableToolbar toolbar;

  public final TextView titleView;

  /**
   * Views arrive already cast from the mapped bindings array; the guideline argument is accepted
   * but not kept in a field.
   */
  protected ContactDetailBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, com.google.android.material.appbar.AppBarLayout appBarLayout,
      androidx.constraintlayout.motion.widget.MotionLayout motionLayout,
      ProgressBinding includedLayout, android.widget.TextView titleView,
      android.widget.TextView subtitleView, android.widget.ImageView imageView,
      androidx.coordinatorlayout.widget.CoordinatorLayout coordinatorLayout,
      com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton fab,
      androidx.constraintlayout.widget.Guideline guideline,
      com.airbnb.epoxy.EpoxyRecyclerView recyclerView, NonClickableToolbar toolbar,
      android.widget.FrameLayout contentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBarLayout = appBarLayout;
    this.contentContainer = contentContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.fab = fab;
    this.includedLayout = includedLayout;
    // Makes this binding the parent of the include, so the include's rebind requests go through
    // it.
    setContainedBinding(this.includedLayout);
    this.imageView = imageView;
    this.motionLayout = motionLayout;
    this.recyclerView = recyclerView;
    this.subtitleView = subtitleView;
    this.toolbar = toolbar;
    this.titleView = titleView;
  }

  public static ContactDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which may be null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContactDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds because inflateInternal builds the binding class generated for
    // fragment_contact_detail; attachToRoot follows LayoutInflater rules.
    return (ContactDetailBinding)ViewDataBinding.inflateInternal(inflater, com.aldevex.R.layout.fragment_contact_detail, root, attachToRoot, component);
  }

  public abstract void setViewModel(@Nullable ContactDetailViewModel viewModel);
}
