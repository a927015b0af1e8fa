/*
 * Binds a ContactDetailViewModel to the contact detail edit layout using the fields of
 * ContactDetailBinding2, whose included progress binding is named progressBar. The view model's
 * progress-visibility LiveData is handed to that child, and window insets go to the app bar and
 * list on a full rebind. Changes only set bits in mDirtyFlags; executeBindings reads and clears
 * them, updates the child and then flushes the child's bindings. Invalidation, pending-work checks
 * and the lifecycle owner are forwarded to progressBar.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.aldevex.BR;
import com.aldevex.R;

public class ContactDetailEditLegacyBindingImpl extends ContactDetailBinding2  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six slots in total; the include inside the FrameLayout at slot 3 inflates
        // component_progress_bar into slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(
            3
            , new String[] {"component_progress_bar"}
            , new int[] {4}
            , new int[] {R.layout.component_progress_bar});
        // The toolbar is matched by id instead of a tag and stored in slot 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 5);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView3;
    /**
     * Bits: 0x1 progressBar changed, 0x2 progress LiveData, 0x4 view model, 0x8 full rebind.
     */
    private long mDirtyFlags;

    public ContactDetailEditLegacyBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ContactDetailEditLegacyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order: 0 coordinator, 1 app bar, 2 list, 4 progress binding, 5 toolbar; 2 is the
        // number of observed local fields.
        super(bindingComponent, root, 2
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (ProgressBinding) bindings[4]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (com.airbnb.epoxy.EpoxyRecyclerView) bindings[2]
            , (com.aldevex.util.NonClickableToolbar) bindings[5]
            );
        this.mDirtyFlags = -1L;
        this.appBar.setTag(null);
        this.coordinator.setTag(null);
        this.mboundView3 = (android.widget.FrameLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask in executeBindings includes 0x8, so setting only this bit redoes all
                // updates.
                mDirtyFlags = 0x8L;
        }
        // progressBar tracks its own dirty state and must be invalidated separately.
        progressBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work still pending in progressBar means this binding is not settled either.
        if (progressBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner down so the child's LiveData observers are tied to the same lifecycle.
        progressBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.aldevex.contacts.vm.ContactDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.aldevex.contacts.vm.ContactDetailViewModel ViewModel) {
        // Bit 0x4 is in the 0xe mask, so a new view model re-registers its LiveData and rebinds
        // the progress child.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIncludedProgress((ProgressBinding) object, fieldId);
            case 1 :
                return onChangeViewModelLoading((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludedProgress(ProgressBinding IncludedProgress, int fieldId) {
        // Only a BR._all notification counts as a change here.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoading(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelLoading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags in one locked step means bits set during binding are
            // left for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.aldevex.contacts.vm.ContactDetailViewModel viewModel = this.mViewModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelFabVisible = null;
        java.lang.Boolean viewModelFabVisibleGetValue = null;

        // Example: a new view model sets 0x4; 0x4 & 0xe is nonzero, so the LiveData is reread and
        // passed on, while the 0x8 insets block does not run.
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.fabVisible
                    viewModelFabVisible = viewModel.getProgressVisible();
                }
                // Observes the current LiveData as local field 1, dropping the previous one; null
                // stops observing.
                updateLiveDataRegistration(1, viewModelFabVisible);

                if (viewModelFabVisible != null) {
                    // read viewModel.fabVisible.getValue()
                    viewModelFabVisibleGetValue = viewModelFabVisible.getValue();
                }
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Top system-window insets are added as app bar padding, once per full rebind.
            dev.chrisbanes.insetter.Insetter.builder().applySystemWindowInsetsToPadding(dev.chrisbanes.insetter.Side.TOP).applyToView(this.appBar);
            com.aldevex.util.ktx.ViewInsetsKt.applyInsetsPadding(this.recyclerView, false, false, false, true);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // Hands over the LiveData object so progressBar can react to later emissions itself.
            this.progressBar.setLoading(viewModelFabVisible);
        }
        // Flushes the child after it got the new LiveData, so both update in one pass.
        executeBindingsOn(this.progressBar);
    }
}
