/*
 * Abstract binding for a contact detail screen that exposes the app bar, an included progress
 * layout, the coordinator and an Epoxy list, with a view model slot that subclasses fill.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.aldevex.contacts.vm.ContactDetailViewModel;
import com.aldevex.util.NonClickableToolbar;

public abstract class ContactDetailBinding2 extends ViewDataBinding {

    @Nullable
    protected ContactDetailViewModel mViewModel;
    @NonNull
    public final com.google.android.material.appbar.AppBarLayout appBar;
    @NonNull
    public final ProgressBinding progressBar;
    @NonNull
    public final CoordinatorLayout coordinator;
    @NonNull
    public final EpoxyRecyclerView recyclerView;

    /**
     * Subclasses pass in the views they mapped; the local field count goes straight to
     * ViewDataBinding.
     */
    protected ContactDetailBinding2(Object _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.appbar.AppBarLayout appBar
        , ProgressBinding progressBar
        , CoordinatorLayout coordinator
        , EpoxyRecyclerView recyclerView
        , NonClickableToolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.progressBar = progressBar;
        // Makes this binding the container of progressBar, so rebind requests from the child are
        // routed through this binding.
        setContainedBinding(this.progressBar);
        this.coordinator = coordinator;
        this.recyclerView = recyclerView;
    }
}
