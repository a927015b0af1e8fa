/*
 * Declares the abstract binding for the fragment_contact_detail_edit layout. It exposes the app
 * bar, coordinator, list, toolbar and an included progress binding, plus the view-model variable a
 * subclass binds. The static inflate methods inflate that layout through
 * ViewDataBinding.inflateInternal and return it typed as this class.
 */
package com.aldevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldevex.R;

public abstract class ContactDetailEditBinding extends ViewDataBinding {
    @NonNull
    public final com.google.android.material.appbar.AppBarLayout appBar;
    @NonNull
    public final com.aldevex.databinding.ProgressBinding includedProgress;
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout coordinator;
    @NonNull
    public final com.airbnb.epoxy.EpoxyRecyclerView recyclerView;
    @NonNull
    public final com.aldevex.util.NonClickableToolbar toolbar;
    /**
     * Set through setViewModel; it stays null until then.
     */
    protected com.aldevex.contacts.vm.ContactDetailViewModel mViewModel;

    protected ContactDetailEditBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.appbar.AppBarLayout appBar
        , com.aldevex.databinding.ProgressBinding includedProgress
        , androidx.coordinatorlayout.widget.CoordinatorLayout coordinator
        , com.airbnb.epoxy.EpoxyRecyclerView recyclerView
        , com.aldevex.util.NonClickableToolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.includedProgress = includedProgress;
        // Registering the included binding as contained routes its rebind requests through this
        // binding, so parent and child bind together.
        setContainedBinding(this.includedProgress);
        this.coordinator = coordinator;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }
    public abstract void setViewModel(@Nullable com.aldevex.contacts.vm.ContactDetailViewModel ViewModel);
    @NonNull
    public static ContactDetailEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent, which is null if none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ContactDetailEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout resource fixes which view tree and which concrete subclass inflateInternal
        // produces.
        return ViewDataBinding.<ContactDetailEditBinding>inflateInternal(inflater, R.layout.fragment_contact_detail_edit, root, attachToRoot, component);
    }
}
