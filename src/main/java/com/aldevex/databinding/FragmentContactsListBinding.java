/*
 * Abstract data-binding class for the contacts list fragment layout that exposes its views as
 * public final fields, along with an included toolbar binding and a protected slot for a
 * ContactsListViewModel. The static inflate methods inflate the fragment_contacts_list layout
 * through ViewDataBinding.inflateInternal and cast the result to this type. A concrete subclass
 * supplies the views and implements setViewModel.
 */
package com.aldevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.aldevex.LayoutResources;
import com.aldevex.contacts.vm.ContactsListViewModel;
import com.aldevex.ui.custom.MaterialSwipeRefreshLayout;
import com.aldevex.util.NonClickableToolbar;

public abstract class FragmentContactsListBinding extends ViewDataBinding {
    public final AppBarLayout appBar;

    /**
     * This is the binding of an included layout rather than a plain view, and the constructor
     * registers it as a child of this binding.
     */
    public final ProgressBinding toolbarBinding;

    public final CoordinatorLayout coordinator;

    public final View placeholder;

    public final ExtendedFloatingActionButton fab;

    public final HorizontalScrollView chipScroll;

    public final ChipGroup chipGroup;

    public final MaterialButton filterButton;

    public final RecyclerView contactsRecycler;

    public final MaterialSwipeRefreshLayout refreshLayout;

    public final NonClickableToolbar nonClickableToolbar;

    public final SearchView searchView;

    public final Toolbar actionToolbar;

    public final TextView titleLabel;

    public final ConstraintLayout rootLayout;

    public final FrameLayout contentFrame;

    /**
     * Protected slot for the bound view model; this class never assigns it.
     */
    protected ContactsListViewModel viewModel;

    /**
     * appBarContainer and chipBarSpace are accepted but not stored, so they have no fields.
     */
    protected FragmentContactsListBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppBarLayout appBar, CollapsingToolbarLayout appBarContainer,
            ProgressBinding toolbarBinding, CoordinatorLayout coordinator, View placeholder,
            ExtendedFloatingActionButton fab, HorizontalScrollView chipScroll, ChipGroup chipGroup,
            TextView chipBarSpace, MaterialButton filterButton, RecyclerView contactsRecycler,
            MaterialSwipeRefreshLayout refreshLayout, NonClickableToolbar nonClickableToolbar,
            SearchView searchView, Toolbar actionToolbar, TextView titleLabel,
            ConstraintLayout rootLayout, FrameLayout contentFrame) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.toolbarBinding = toolbarBinding;
        // Registers the included toolbar binding as contained in this one, so its rebinds are
        // coordinated through this parent binding.
        setContainedBinding(this.toolbarBinding);
        this.coordinator = coordinator;
        this.placeholder = placeholder;
        this.fab = fab;
        this.chipScroll = chipScroll;
        this.chipGroup = chipGroup;
        this.filterButton = filterButton;
        this.contactsRecycler = contactsRecycler;
        this.refreshLayout = refreshLayout;
        this.nonClickableToolbar = nonClickableToolbar;
        this.searchView = searchView;
        this.actionToolbar = actionToolbar;
        this.titleLabel = titleLabel;
        this.rootLayout = rootLayout;
        this.contentFrame = contentFrame;
    }

    public abstract void setViewModel(ContactsListViewModel viewModel);

    /**
     * Uses the app-wide default component from DataBindingUtil, which is null unless one has been
     * set; attachToRoot keeps LayoutInflater's meaning, adding the inflated view to root when
     * true.
     */
    public static FragmentContactsListBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil
                .getDefaultComponent());
    }

    /**
     * The component is passed untyped to inflateInternal, and the cast assumes the layout yields a
     * FragmentContactsListBinding, throwing ClassCastException otherwise.
     */
    @Deprecated
    public static FragmentContactsListBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object component) {
        return (FragmentContactsListBinding) androidx.databinding.ViewDataBinding.inflateInternal(inflater, LayoutResources.fragment_contacts_list, root, attachToRoot, component);
    }

}
