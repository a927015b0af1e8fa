/*
 * Binds a contact detail screen to its view model: title, subtitle and its visibility, a photo
 * with a placeholder, a loading state in an included progress layout, and a floating action button
 * whose label, icon, description and click come from the model. Each LiveData read from the model
 * is observed under a local field id. A change sets one bit in mDirtyFlags, and executeBindings
 * re-reads only the sources and views tied to the bits that are set. The included progress binding
 * is kept in step through invalidation, pending checks, the lifecycle owner and each binding pass.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aldevex.BR;
import com.aldevex.R;
import com.aldevex.contacts.vm.ContactDetailViewModel;
import com.aldevex.generated.callback.ClickCallbackImpl;
import com.aldevex.util.ktx.ViewInsetsKt;

/**
 * Implements ClickHandler so the fab's ClickCallbackImpl calls back into onClick.
 */
public class ContactDetailBindingImpl extends ContactDetailBinding implements ClickCallbackImpl.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Thirteen binding slots; slot 6, a FrameLayout, hosts the component_progress_bar include,
        // whose binding lands in slot 9.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(6, new String[]{"component_progress_bar"},
                new int[]{9},
                new int[]{R.layout.component_progress_bar});
        // Views that have ids but no expressions still get slots 10 to 12 so they can be passed to
        // the superclass constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.app_bar_motion_layout, 10);
        sViewsWithIds.put(R.id.toolbar, 11);
        sViewsWithIds.put(R.id.guideline, 12);
    }
    // views
    private final android.widget.FrameLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener clickListener;

    /**
     * Bits 0x1 to 0x100 stand for local fields 0 to 8, 0x200 for a new view model and 0x400 for a
     * full invalidation. The field starts with all bits set, but the constructor's invalidateAll
     * sets it to exactly 0x400.
     */
    private long mDirtyFlags = -1L;

    public ContactDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ContactDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Nine local fields, ids 0 to 8, one for each case in onFieldChange.
        super(bindingComponent, root, 9
                , (com.google.android.material.appbar.AppBarLayout) bindings[1]
                , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[10]
                , (com.aldevex.databinding.ProgressBinding) bindings[9]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[3]
                , (android.widget.ImageView) bindings[2]
                , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
                , (com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton) bindings[8]
                , (androidx.constraintlayout.widget.Guideline) bindings[12]
                , (com.airbnb.epoxy.EpoxyRecyclerView) bindings[5]
                , (com.aldevex.util.NonClickableToolbar) bindings[11]
                , (android.widget.FrameLayout) bindings[7]
                );
        this.appBarLayout.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.imageView.setTag(null);
        this.coordinatorLayout.setTag(null);
        this.fab.setTag(null);
        // Slot 6 is the include host, so it is kept in this class rather than passed to the
        // superclass.
        this.mboundView0 = (android.widget.FrameLayout) bindings[6];
        this.mboundView0.setTag(null);
        this.recyclerView.setTag(null);
        this.contentContainer.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new ClickCallbackImpl(this, 1);
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Returns true when either this binding or the included progress binding has changes that
        // have not been applied.
        if (includedLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x400L;
        }
        // The include is invalidated together with this binding so both refill on the next pass.
        includedLayout.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((ContactDetailViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ContactDetailViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x200 is part of every read mask from 0x601 to 0x700, so a new model re-reads all of
            // its LiveData and re-registers each observer, which drops the observers on the old
            // model.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included layout observes its LiveData under the same owner.
        includedLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The bit each handler sets is what counts: id 3 is registered to subtitleVisibility and
        // sets 0x8, and id 4 is registered to fabLabelRes and sets 0x10, the bits that the 0x608
        // and 0x610 blocks test. Id 2 receives the ProgressBinding, and its bit 0x4 is in no mask,
        // so such a change only leads to a pass that ends in executeBindingsOn(includedLayout).
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSubtitle((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeViewModelVisibility((LiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeProgressBar((ProgressBinding) object, fieldId);
            case 3 :
                return onChangeViewModelProgressValue((LiveData<Integer>) object, fieldId);
            case 4 :
                return onChangeViewModelSubtitleVisibility((LiveData<Integer>) object, fieldId);
            case 5 :
                return onChangeViewModelTitle((LiveData<String>) object, fieldId);
            case 6 :
                return onChangeViewModelFabIconRes((LiveData<Integer>) object, fieldId);
            case 7 :
                return onChangeViewModelIcon((LiveData<String>) object, fieldId);
            case 8 :
                return onChangeViewModelFabDescriptionRes((LiveData<Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Every handler below has this shape: only BR._all marks its bit and returns true, and other
     * field ids return false and leave the flags alone.
     */
    private boolean onChangeViewModelSubtitle(LiveData<String> ViewModelSubtitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProgressBar(ProgressBinding ProgressBar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVisibility(LiveData<Boolean> ViewModelVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProgressValue(LiveData<Integer> ViewModelProgressValue, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubtitleVisibility(LiveData<Integer> ViewModelSubtitleVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTitle(LiveData<String> ViewModelTitle, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFabIconRes(LiveData<Integer> ViewModelFabIconRes, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIcon(LiveData<String> ViewModelIcon, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFabDescriptionRes(LiveData<Integer> ViewModelFabDescriptionRes, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.aldevex.contacts.vm.ContactDetailViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // A click before a model is set does nothing; sourceId is not read because the fab is the
        // only view given this listener.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.onFabClicked();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits together, so a change during this pass schedules
        // another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSubtitleGet = null;
        // The locals keep these defaults when the model or its LiveData is null or the block is
        // skipped; for visibility, 0 equals View.VISIBLE, so with no model the subtitle stays
        // visible.
        int viewModelSubtitleVisibilityViewVISIBLEViewGONE = 0;
        java.lang.Integer viewModelFabLabelResGet = null;
        java.lang.String viewModelTitleGet = null;
        java.lang.String viewModelIconGet = null;
        com.aldevex.contacts.vm.ContactDetailViewModel viewModel = this.viewModel;
        int viewModelFabDescriptionResResId = 0;
        boolean viewModelEditEnable = false;
        androidx.lifecycle.LiveData<java.lang.String> viewModelSubtitle = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelFabVisible = null;
        int viewModelFabIconResResId = 0;
        androidx.lifecycle.LiveData<java.lang.String> viewModelTitle = null;
        int viewModelIconPlaceholderResId = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelFabDescriptionRes = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelFabLabelRes = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelSubtitleVisibility = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewModelFabIconRes = null;
        java.lang.Boolean viewModelFabVisibleGet = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelIcon = null;

        // 0x7fb is every bit except 0x4, so only model, LiveData or full changes enter the read
        // phase.
        if ((dirtyFlags & 0x7fbL) != 0) {

            // Each mask below is 0x600 (a new model or a full invalidation) plus the bit of one
            // LiveData. Example: a new subtitle value sets 0x1; 0x1 & 0x601 is non-zero, so only
            // this block reads again, and every other block keeps its defaults and skips its view
            // write.
            if ((dirtyFlags & 0x601L) != 0) {

                if (viewModel != null) {
                    // read viewModel.subtitle
                    viewModelSubtitle = viewModel.getSubtitle();
                }
                // Registering null when there is no model drops any earlier observer on id 0.
                updateLiveDataRegistration(0, viewModelSubtitle);

                if (viewModelSubtitle != null) {
                    // read viewModel.subtitle.getValue()
                    viewModelSubtitleGet = viewModelSubtitle.getValue();
                }
            }
            if ((dirtyFlags & 0x602L) != 0) {

                if (viewModel != null) {
                    // read viewModel.progressVisible
                    viewModelFabVisible = viewModel.getProgressVisible();
                }
                // The progressVisible LiveData is observed as id 1, so its changes set 0x2; the
                // LiveData itself, not its value, is later handed to the include.
                updateLiveDataRegistration(1, viewModelFabVisible);

                if (viewModelFabVisible != null) {
                    // read viewModel.fabVisible.getValue()
                    viewModelFabVisibleGet = viewModelFabVisible.getValue();
                }
            }
            if ((dirtyFlags & 0x608L) != 0) {

                if (viewModel != null) {
                    // read viewModel.subtitleVisibility
                    viewModelSubtitleVisibility = viewModel.getSubtitleVisibility();
                }
                updateLiveDataRegistration(3, viewModelSubtitleVisibility);

                if (viewModelSubtitleVisibility != null) {
                    // read viewModel.subtitleVisibility.getValue()
                    viewModelSubtitleVisibilityViewVISIBLEViewGONE = ViewDataBinding.safeUnbox(viewModelSubtitleVisibility.getValue());
                }
            }
            if ((dirtyFlags & 0x610L) != 0) {

                if (viewModel != null) {
                    // read viewModel.fabLabelRes
                    viewModelFabLabelRes = viewModel.getFabLabelRes();
                }
                updateLiveDataRegistration(4, viewModelFabLabelRes);

                if (viewModelFabLabelRes != null) {
                    // read viewModel.fabLabelRes.getValue()
                    viewModelFabLabelResGet = viewModelFabLabelRes.getValue();
                }
            }
            if ((dirtyFlags & 0x620L) != 0) {

                if (viewModel != null) {
                    // read viewModel.displayName
                    viewModelTitle = viewModel.getDisplayName();
                }
                updateLiveDataRegistration(5, viewModelTitle);

                if (viewModelTitle != null) {
                    // read viewModel.displayName.getValue()
                    viewModelTitleGet = viewModelTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x640L) != 0) {

                if (viewModel != null) {
                    // read viewModel.fabIconRes
                    viewModelFabIconRes = viewModel.getFabIconRes();
                }
                updateLiveDataRegistration(6, viewModelFabIconRes);

                if (viewModelFabIconRes != null) {
                    // read viewModel.fabIconRes.getValue()
                    viewModelFabIconResResId = ViewDataBinding.safeUnbox(viewModelFabIconRes.getValue());
                }
            }
            if ((dirtyFlags & 0x680L) != 0) {

                if (viewModel != null) {
                    // read viewModel.photoUrl
                    viewModelIcon = viewModel.getPhotoUrl();
                    // read viewModel.placeholderRes
                    viewModelIconPlaceholderResId = viewModel.getPlaceholderRes();
                    // read viewModel.editable
                    viewModelEditEnable = viewModel.isEditable();
                }
                // placeholderRes and isEditable are plain reads, refreshed only when the photo
                // LiveData, the model or a full invalidation triggers this block.
                updateLiveDataRegistration(7, viewModelIcon);

                if (viewModelIcon != null) {
                    // read viewModel.organizationLine.getValue()
                    viewModelIconGet = viewModelIcon.getValue();
                }
            }
            if ((dirtyFlags & 0x700L) != 0) {

                if (viewModel != null) {
                    // read viewModel.fabDescriptionRes
                    viewModelFabDescriptionRes = viewModel.getFabDescriptionRes();
                }
                updateLiveDataRegistration(8, viewModelFabDescriptionRes);

                if (viewModelFabDescriptionRes != null) {
                    // read viewModel.fabDescriptionRes.getValue()
                    viewModelFabDescriptionResResId = ViewDataBinding.safeUnbox(viewModelFabDescriptionRes.getValue());
                }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x400L) != 0) {

            // Only a full invalidation reaches this block, so the insets padding and the fab
            // listener are applied once per invalidateAll, not on every model change.
            ViewInsetsKt.applyRootInsetsPadding(this.appBarLayout, false, true, false, false);
            this.fab.setOnClickListener(clickListener);
            ViewInsetsKt.applyInsetsPadding(this.recyclerView, false, false, false, true);
            ViewInsetsKt.applyRootInsetsPadding(this.contentContainer, false, false, false, true);
        }
        if ((dirtyFlags & 0x602L) != 0) {

            // Runs for 0x2, 0x200 or 0x400 and hands over the LiveData itself, so the included
            // binding reads its value.
            this.includedLayout.setLoading(viewModelFabVisible);
        }
        if ((dirtyFlags & 0x680L) != 0) {

            // With no model, the URL is null and the placeholder id and editable flag keep their
            // defaults of 0 and false.
            com.aldevex.ui.DataBindingAdapters.setImageUrl(this.imageView, viewModelIconGet, viewModelIconPlaceholderResId, viewModelEditEnable, null);
        }
        if ((dirtyFlags & 0x608L) != 0) {

            this.subtitleView.setVisibility(viewModelSubtitleVisibilityViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x620L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, viewModelTitleGet);
        }
        if ((dirtyFlags & 0x601L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, viewModelSubtitleGet);
        }
        if ((dirtyFlags & 0x610L) != 0) {

            // FabMode NONE has no label (View.NO_ID), so the text is cleared.
            com.aldevex.ui.DataBindingAdapters.setTextResource(this.fab, viewModelFabLabelResGet == null || viewModelFabLabelResGet == View.NO_ID ? null : viewModelFabLabelResGet);
        }
        if ((dirtyFlags & 0x640L) != 0) {

            // A NO_ID icon becomes 0, and a null value was already unboxed to 0 above.
            com.aldevex.ui.DataBindingAdapters.setImageResource(this.fab, viewModelFabIconResResId == View.NO_ID ? 0 : viewModelFabIconResResId);
        }
        if ((dirtyFlags & 0x700L) != 0) {

            // Example: a value of NO_ID, or a null value unboxed to 0, clears the description; any
            // other id is resolved through the fab's context, and getString throws if no such
            // string resource exists.
            this.fab.setContentDescription(viewModelFabDescriptionResResId == View.NO_ID || viewModelFabDescriptionResResId == 0 ? null : this.fab.getContext().getString(viewModelFabDescriptionResResId));
        }
        // Runs on every pass, whatever the bits, so changes pending in the progress include are
        // applied in the same pass.
        ViewDataBinding.executeBindingsOn(includedLayout);
    }
}
