/*
 * Binds an IconItem model to one ImageView that is also the layout root. setModel and the model's
 * visibility LiveData set dirty bits; executeBindings applies size, drawable, tint, content
 * description and click state when the model changes, and visibility when either the model or its
 * LiveData changes. Image clicks go through mCallback2 to onClick, which looks up the model's
 * handler at click time.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.aldevex.BR;
import com.aldevex.generated.callback.ClickCallbackImpl;
import com.aldevex.ui.DataBindingAdapters;
import com.aldevex.ui.adapters.ItemHandlers;
import com.aldevex.ui.epoxy.IconItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ItemImageBindingImpl extends ItemImageBinding implements ClickCallbackImpl.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No views are found by id; the root image in slot 0 is the only mapped view.
        sViewsWithIds = null;
    }
    private final android.view.View.OnClickListener mCallback2;

    public ItemImageBindingImpl(DataBindingComponent bindingComponent, View root) {
        // A single slot holds the root ImageView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ItemImageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, slot 0, observes the model's visibility LiveData.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[0]
            );
        this.image.setTag(null);
        setRootTag(root);
        // The source id 1 is never read in onClick, because this is the only callback.
        mCallback2 = new ClickCallbackImpl(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-rebind bit and is part of both the 0x7 and 0x6 masks, so the
                // first pass applies everything.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.model == variableId) {
            setModel((IconItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(IconItem Model) {
        this.mModel = Model;
        synchronized(this) {
            // Bit 0x2 re-reads every model property, as well as the visibility that the 0x7 mask
            // covers.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.model);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModelVisible((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelVisible(LiveData<Boolean> ModelVisible, int fieldId) {
        // Only a whole-value change (BR.observable) sets bit 0x1, which updates visibility alone.
        if (fieldId == BR.observable) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // The handler comes from the model itself, so any null link along model, handler and
        // onItemClick drops the click.
        IconItem Model = mModel;
        if (Model != null) {
            ItemHandlers<IconItem> ModelHandler = Model.getHandler();
            if (ModelHandler != null) {
                Function2<View, IconItem, Unit> ModelHandlerOnItemClick = ModelHandler.getOnItemClick();
                if (ModelHandlerOnItemClick != null) {
                    ModelHandlerOnItemClick.invoke(callbackArg_0, Model);
                }
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        IconItem Model = mModel;
        // model, its visibility or full rebind
        long modelDirtyFlags = dirtyFlags & 0x7L;
        String ModelContentDescription = null;
        int ModelHeightInt = 0;
        int ModelWidthInt = 0;
        int ModelDrawableResInt = 0;
        int ModelTintResInt = 0;
        boolean ModelHandlerOnItemClickNotNull = false;
        Boolean ModelVisible0 = null;

        if (modelDirtyFlags != 0) {
            // When only the visibility bit 0x1 is set, size, drawable, tint, handler and
            // description are not re-read.
            if ((dirtyFlags & 0x6L) != 0) {
                Integer ModelHeight = null;
                Integer ModelWidth = null;
                ItemHandlers<IconItem> ModelHandler = null;
                Integer ModelDrawableRes = null;
                Integer ModelTintRes = null;
                if (Model != null) {
                    ModelContentDescription = Model.getContentDescription();
                    ModelHeight = Model.getHeight();
                    ModelWidth = Model.getWidth();
                    ModelHandler = Model.getHandler();
                    ModelDrawableRes = Model.getDrawableRes();
                    ModelTintRes = Model.getTintRes();
                }
                // safeUnbox turns a null width, height, drawable or tint into 0 before it is
                // passed to the adapters.
                ModelHeightInt = ViewDataBinding.safeUnbox(ModelHeight);
                ModelWidthInt = ViewDataBinding.safeUnbox(ModelWidth);
                ModelDrawableResInt = ViewDataBinding.safeUnbox(ModelDrawableRes);
                ModelTintResInt = ViewDataBinding.safeUnbox(ModelTintRes);
                // The image is clickable only when the model has a handler whose onItemClick is
                // non-null.
                ModelHandlerOnItemClickNotNull = (ModelHandler != null ? ModelHandler.getOnItemClick() : null) != null;
            }
            LiveData<Boolean> ModelVisible = null;
            if (Model != null) {
                ModelVisible = Model.getVisibility();
            }
            // This runs on every visibility change as well, and re-registers the same LiveData
            // when the model is unchanged.
            this.updateLiveDataRegistration(0, ModelVisible);
            if (ModelVisible != null) {
                ModelVisible0 = ModelVisible.getValue();
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            DataBindingAdapters.setLayoutWidth(this.image, ModelWidthInt);
            DataBindingAdapters.setLayoutHeight(this.image, ModelHeightInt);
            this.image.setFocusable(ModelHandlerOnItemClickNotNull);
            DataBindingAdapters.setImageRes(this.image, ModelDrawableResInt);
            DataBindingAdapters.setTint(this.image, ModelTintResInt);
            ViewBindingAdapter.setOnClick(this.image, mCallback2, ModelHandlerOnItemClickNotNull);
            // Content description is set only when the build SDK level passes this check.
            if (ViewDataBinding.getBuildSdkInt() >= 4) {
                this.image.setContentDescription(ModelContentDescription);
            }
        }
        if (modelDirtyFlags != 0) {
            // The visibility value may be null when the model, its LiveData or its value is
            // missing.
            DataBindingAdapters.setVisible(this.image, ModelVisible0);
        }
    }
    // dirty bits: 0x1 model visibility, 0x2 model, 0x4 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
