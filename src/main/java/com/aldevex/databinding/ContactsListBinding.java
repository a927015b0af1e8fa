/*
 * Binds a ContactsListViewModel to the contacts list screen through a bit set, dirtyFlags, in
 * which each bit stands for one input. Setters and LiveData change callbacks only set bits and
 * request a rebind, and executeBindings later tests those bits against masks to refresh only the
 * affected views. LiveData from the view model are registered under local field ids 0, 2, 3 and 4,
 * so onFieldChange can map a change back to its bit. The included progress layout, held as
 * toolbarBinding, gets the same lifecycle owner, invalidation, pending check and execution as this
 * binding. The bits are 0x1 progressBarVisible, 0x2 field 1, 0x4 titleRes, 0x8 feedVisibility,
 * 0x10 swipeRefreshing, 0x20 a new view model and 0x40 invalidateAll.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aldevex.BR;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.generated.callback.ClickCallbackImpl;
import com.aldevex.contacts.vm.ContactsListViewModel;
import com.aldevex.ui.DataBindingAdapters;

public class ContactsListBinding extends FragmentContactsListBinding implements ClickCallbackImpl.ClickHandler {

    /**
     * Include table sized to the 19 slots of the bindings array that mapBindings fills.
     */
    private static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(19);
    private static final SparseIntArray sparseViews;

    static {
        // The layout included inside the view at slot 6 (frameLayout) is component_progress_bar,
        // and its binding lands in slot 9, which the private constructor casts to ProgressBinding.
        includes.setIncludes(6, new String[]{"component_progress_bar"}, new int[]{9}, new int[]{LayoutResources.component_progress_bar});
        // Maps ids of views that have no binding expressions to their slots, so mapBindings can
        // find them by id; collapsing_toolbar lands at slot 10 and fab at slot 18, matching the
        // casts in the private constructor.
        sparseViews = new SparseIntArray();
        sparseViews.put(IdResources.empty_view, 8);
        sparseViews.put(IdResources.collapsing_toolbar, 10);
        sparseViews.put(IdResources.toolbar, 11);
        sparseViews.put(IdResources.toolbar_title_layout, 12);
        sparseViews.put(IdResources.toolbar_search_container, 13);
        sparseViews.put(IdResources.toolbarSearch, 14);
        sparseViews.put(IdResources.filter_label, 15);
        sparseViews.put(IdResources.filter_container, 16);
        sparseViews.put(IdResources.filter_group, 17);
        sparseViews.put(IdResources.fab, 18);
    }

    // views
    private final android.widget.FrameLayout frameLayout;
    /**
     * Listener for filterButton, built once in the constructor and attached only in the 0x40 block
     * of executeBindings.
     */
    private final View.OnClickListener clickListener;

    // property change
    private long dirtyFlags = -1L;

    /**
     * mapBindings walks root and fills a 19-slot array of views and included bindings, which the
     * private constructor then unpacks by index.
     */
    public ContactsListBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, includes, sparseViews));
    }

    /**
     * Handler for local field 1: it marks bit 0x2. Only a whole-object change (BR._all) sets the
     * bit and returns true; any specific property id returns false, so no rebind is requested. The
     * other handlers below follow the same pattern.
     */
    private boolean onChangeProgressBar(ProgressBinding progressBar, int fieldId) {
        if (fieldId == com.aldevex.BR._all) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 3, which executeBindings registers with feedVisibility: it sets bit 0x8, so the
     * placeholder visibility block (mask 0x68) reruns.
     */
    private boolean onChangeCount(LiveData<Integer> liveData, int fieldId) {
        if (fieldId == com.aldevex.BR._all) {
            synchronized (this) {
                dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 0, which executeBindings registers with progressBarVisible: it sets bit 0x1,
     * selecting the 0x61 block that rereads that LiveData and hands it to toolbarBinding.
     */
    private boolean onChangeIsEmpty(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId == com.aldevex.BR._all) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 4, which executeBindings registers with swipeRefreshing: it sets bit 0x10, which
     * reruns the 0x70 refreshLayout block.
     */
    private boolean onChangeShowFilter(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId == com.aldevex.BR._all) {
            synchronized (this) {
                dirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 2, which executeBindings registers with titleRes: it sets bit 0x4, which reruns
     * the 0x64 title block.
     */
    private boolean onChangeSelectedCount(MutableLiveData<Integer> liveData, int fieldId) {
        if (fieldId == com.aldevex.BR._all) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    /**
     * Dispatches a change from a registered observable, by its local field id, to the handler that
     * sets its bit. The cast in each case matches what executeBindings registered at that id. A
     * true result makes the library request a rebind, and an unknown id returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeIsEmpty((LiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeProgressBar((ProgressBinding) object, fieldId);
            case 2:
                return onChangeSelectedCount((MutableLiveData<Integer>) object, fieldId);
            case 3:
                return onChangeCount((LiveData<Integer>) object, fieldId);
            case 4:
                return onChangeShowFilter((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    /**
     * Forwards the owner to the included binding too, so the LiveData it observes follow the same
     * lifecycle as this screen.
     */
    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbarBinding.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Accepts only BR.viewModel. Any other variable id returns false and leaves state unchanged.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((ContactsListViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the model, marks bit 0x20 and schedules a rebind. Every LiveData mask (0x61, 0x64,
     * 0x68 and 0x70) contains 0x20, so a new model rereads and re-registers all four LiveData,
     * while the 0x40 setup is not repeated.
     */
    @Override
    public void setViewModel(ContactsListViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 32;
        }
        notifyPropertyChanged(com.aldevex.BR.viewModel);
        super.requestRebind();
    }

    /**
     * Target of clickListener. mSourceId is not checked; the only listener built here uses id 1.
     * With a null view model the click does nothing.
     */
    @Override
    public final void onClick(int mSourceId, View callbackArg_0) {
        // viewModel
        ContactsListViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.triggerRefresh();
        }
    }

    /**
     * Applies pending changes to the views. The flags are copied and zeroed under the lock first,
     * so a change that arrives during the pass sets fresh bits for the next pass instead of being
     * lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // variables
        LiveData<Boolean> viewModelProgressBarVisible = null;
        Boolean viewModelProgressBarVisibleObservedDataBoolean = null;
        LiveData<Integer> viewModelFeedVisibility = null;
        int viewModelFeedVisibilityObservedDataInteger = 0;
        LiveData<Boolean> viewModelSwipeRefreshing = null;
        boolean viewModelSwipeRefreshingObservedDataBoolean = false;
        LiveData<Integer> viewModelTitleRes = null;
        // viewModel
        ContactsListViewModel viewModel = this.viewModel;
        java.lang.Integer viewModelTitleResObservedDataInteger = null;

        // 0x7d is the union of every bit that feeds a LiveData read (0x1, 0x4, 0x8, 0x10, 0x20 and
        // 0x40); flags of only 0x2 skip all reads.
        if ((dirtyFlags & 0x7dL) != 0) {

            // Runs for bit 0x1, 0x20 or 0x40. With a null view model the LiveData stays null and
            // the field 0 registration is cleared, so toolbarBinding receives null.
            if ((dirtyFlags & 0x61L) != 0) {
                if (viewModel != null) {
                    // read viewModel.progressBarVisible
                    viewModelProgressBarVisible = viewModel.getProgressBarVisible();
                }
                // Points field 0 at the current LiveData so its later changes arrive as
                // onFieldChange(0); a LiveData registered there before stops being observed.
                updateLiveDataRegistration(0, viewModelProgressBarVisible);


                if (viewModelProgressBarVisible != null) {
                    // read viewModel.progressBarVisible.getValue()
                    viewModelProgressBarVisibleObservedDataBoolean = viewModelProgressBarVisible.getValue();
                }
            }
            if ((dirtyFlags & 0x64L) != 0) {
                if (viewModel != null) {
                    // read viewModel.titleRes
                    viewModelTitleRes = viewModel.getTitleRes();
                }
                updateLiveDataRegistration(2, viewModelTitleRes);


                if (viewModelTitleRes != null) {
                    // read viewModel.titleRes.getValue()
                    viewModelTitleResObservedDataInteger = viewModelTitleRes.getValue();
                }
            }
            // Runs for bit 0x8, 0x20 or 0x40. safeUnbox turns a missing LiveData or a null value
            // into 0, the same number as View.VISIBLE, and that 0 is what the placeholder
            // receives.
            if ((dirtyFlags & 0x68L) != 0) {
                if (viewModel != null) {
                    // read viewModel.feedVisibility
                    viewModelFeedVisibility = viewModel.getFeedVisibility();
                }
                updateLiveDataRegistration(3, viewModelFeedVisibility);


                // read safeUnbox(viewModel.feedVisibility.getValue())
                viewModelFeedVisibilityObservedDataInteger = ViewDataBinding.safeUnbox(viewModelFeedVisibility != null ? viewModelFeedVisibility.getValue() : null);
            }
            // Runs for bit 0x10, 0x20 or 0x40; safeUnbox maps a missing or null value to false
            // before it reaches setRefreshing.
            if ((dirtyFlags & 0x70L) != 0) {
                if (viewModel != null) {
                    // read viewModel.swipeRefreshing
                    viewModelSwipeRefreshing = viewModel.getSwipeRefreshing();
                }
                updateLiveDataRegistration(4, viewModelSwipeRefreshing);


                // read safeUnbox(viewModel.swipeRefreshing.getValue())
                viewModelSwipeRefreshingObservedDataBoolean = ViewDataBinding.safeUnbox(viewModelSwipeRefreshing != null ? viewModelSwipeRefreshing.getValue() : null);
            }
        }

        // Bit 0x40 is set only by invalidateAll, so inset padding and the filter click listener
        // are applied once per full invalidation, not on every change to the model.
        if ((dirtyFlags & 0x40L) != 0) {
            com.aldevex.util.ktx.ViewInsetsKt.applyRootInsetsPadding(this.appBar, false, true, false, false);
            this.filterButton.setOnClickListener(clickListener);
            com.aldevex.util.ktx.ViewInsetsKt.applyInsetsPadding(this.contactsRecycler, false, false, false, true);
            com.aldevex.util.ktx.ViewInsetsKt.applyRootInsetsPadding(this.contentFrame, false, false, false, true);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // The LiveData object itself, not its current value, is passed to the included
            // binding.
            this.toolbarBinding.setLoading(viewModelProgressBarVisible);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            DataBindingAdapters.setVisibilityWithTransition(this.placeholder, viewModelFeedVisibilityObservedDataInteger, false);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            DataBindingAdapters.setRefreshing(this.refreshLayout, viewModelSwipeRefreshingObservedDataBoolean);
        }
        // titleRes stays a boxed Integer, so a null resource id reaches setTextResource unchanged.
        if ((dirtyFlags & 0x64L) != 0) {
            DataBindingAdapters.setTextResource(this.titleLabel, viewModelTitleResObservedDataInteger);
        }
        // Runs the included binding's pending work in the same pass, after this binding's own
        // views are updated.
        ViewDataBinding.executeBindingsOn(this.toolbarBinding);
    }

    /**
     * True while this binding or the included progress binding still has bits left to apply.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the flags with 0x40 instead of ORing them in. Every mask in executeBindings
     * contains 0x40, so the next pass rereads all LiveData and reapplies the setup. The included
     * binding is invalidated as well.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x40L;
        }
        toolbarBinding.invalidateAll();
        super.requestRebind();
    }

    /**
     * Unpacks the bindings array by slot into the parent's view fields. The count 5 is the number
     * of local observable field ids, 0 to 4, that onFieldChange handles.
     */
    private ContactsListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 5
                , (com.google.android.material.appbar.AppBarLayout) bindings[1]
                , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[10]
                , (com.aldevex.databinding.ProgressBinding) bindings[9]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
                , (View) bindings[8]
                , (com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton) bindings[18]
                , (android.widget.HorizontalScrollView) bindings[16]
                , (com.google.android.material.chip.ChipGroup) bindings[17]
                , (android.widget.TextView) bindings[15]
                , (com.google.android.material.button.MaterialButton) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[5]
                , (com.aldevex.ui.custom.MaterialSwipeRefreshLayout) bindings[4]
                , (com.aldevex.util.NonClickableToolbar) bindings[11]
                , (androidx.appcompat.widget.SearchView) bindings[14]
                , (androidx.appcompat.widget.Toolbar) bindings[13]
                , (android.widget.TextView) bindings[2]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
                , (android.widget.FrameLayout) bindings[7]
        );
        // Clears the tags that marked the bound views during mapping, leaving each view's tag
        // free.
        this.appBar.setTag(null);
        this.coordinator.setTag(null);
        this.filterButton.setTag(null);
        // frameLayout hosts the included progress layout (slot 6 in includes) and is kept only in
        // this class.
        this.frameLayout = (android.widget.FrameLayout) bindings[6];
        this.frameLayout.setTag(null);
        this.contactsRecycler.setTag(null);
        this.refreshLayout.setTag(null);
        this.titleLabel.setTag(null);
        this.contentFrame.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new ClickCallbackImpl(this, 1);
        // Sets bit 0x40 and requests the first rebind, so all views are filled on the first
        // execution.
        invalidateAll();
    }
}
