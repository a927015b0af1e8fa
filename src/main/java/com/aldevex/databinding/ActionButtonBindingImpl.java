/*
 * Binds one button row: a LinearLayout root whose click is passed to a handler callback, and a
 * MaterialButton whose label comes from LiveData and whose height comes from the item. Setters and
 * LiveData callbacks only set bits in mDirtyFlags and request a rebind. executeBindings then takes
 * the bits under the lock and updates only the views tied to the bits that are set. Bit 0x1 is the
 * label LiveData, 0x2 the adapter, 0x4 the item and 0x8 a full invalidation. The label LiveData is
 * observed as local field 0, and executeBindings re-registers it whenever the item or the label is
 * dirty.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.button.MaterialButton;
import com.aldevex.BR;
import com.aldevex.generated.callback.ClickCallbackImpl;
import com.aldevex.ui.adapters.ItemHandlers;
import com.aldevex.ui.epoxy.ButtonItem;

/**
 * Implements ClickHandler so the shared ClickCallbackImpl listener routes root clicks back into
 * onClick.
 */
public class ActionButtonBindingImpl extends EpoxyAdapterBinding implements ClickCallbackImpl.ClickHandler {


    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final android.widget.LinearLayout mboundView0;
    private final MaterialButton mboundView1;
    // listeners
    private final android.view.View.OnClickListener clickListener;

    /**
     * Starts with all bits set, but the constructor's invalidateAll narrows it to exactly 0x8;
     * every later read and write happens inside synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public ActionButtonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps two views: slot 0 is the root and slot 1 is the button. There are no included
        // layouts and no views looked up by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActionButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local observable field, the item's label LiveData, tracked as id 0.
        super(bindingComponent, root, 1
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (MaterialButton) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new ClickCallbackImpl(this, 1);
        // Marks everything dirty so the first pass fills every view.
        invalidateAll();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.adapter == variableId) {
            // A value of the wrong type fails this cast with ClassCastException; unknown ids
            // return false and change nothing.
            setAdapter((ItemHandlers<ButtonItem>) variable);
        }
        else if (BR.item == variableId) {
            setItem((ButtonItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setAdapter(@Nullable ItemHandlers<ButtonItem> Adapter) {
        this.adapterField = Adapter;
        synchronized (this) {
            // Sets only 0x2, so the next pass rewires the click handling but leaves the text and
            // height alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.adapter);
        super.requestRebind();
    }
    public void setItem(@Nullable ButtonItem Item) {
        this.itemField = Item;
        synchronized (this) {
            // 0x4 falls under both the 0xd text mask and the 0xc height mask, so a new item
            // refreshes the label and the height.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItemLabel((LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a BR._all notification marks 0x1 and returns true; any other field id is ignored and
     * returns false.
     */
    private boolean onChangeItemLabel(LiveData<java.lang.String> ItemLabel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // this.adapter != null
        boolean adapterJavaLangObjectNull = false;
        // this.item
        ButtonItem itemField = this.itemField;
        // this.adapter
        ItemHandlers<ButtonItem> adapterField = this.adapterField;
        // this.adapter.onItemClick != null
        boolean adapterOnItemClickJavaLangObjectNull = false;
        // this.adapter.onItemClick
        kotlin.jvm.functions.Function2<android.view.View, ButtonItem, kotlin.Unit> adapterOnItemClick = null;



        // The callback runs only when both the adapter and its onItemClick are non-null; the item
        // is passed as it is, even when it is null.
        adapterJavaLangObjectNull = (adapterField) != (null);
        if (adapterJavaLangObjectNull) {



            adapterOnItemClick = adapterField.getOnItemClick();

            adapterOnItemClickJavaLangObjectNull = (adapterOnItemClick) != (null);
            if (adapterOnItemClickJavaLangObjectNull) {




                adapterOnItemClick.invoke(callbackArg_0, itemField);
            }
        }
    }

    @Override
    protected void executeBindings() {
        // Takes and clears the pending bits together, so a change that arrives during this pass
        // sets fresh bits for another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int itemHeightRes = 0;
        java.lang.String itemLabelGet = null;
        boolean adapterJavaLangObjectNull = false;
        boolean adapterOnItemClickJavaLangObjectNull = false;
        com.aldevex.ui.epoxy.ButtonItem itemField = this.itemField;
        com.aldevex.ui.adapters.ItemHandlers<com.aldevex.ui.epoxy.ButtonItem> adapterField = this.adapterField;
        kotlin.jvm.functions.Function2<android.view.View, com.aldevex.ui.epoxy.ButtonItem, kotlin.Unit> adapterOnItemClick = null;
        androidx.lifecycle.LiveData<java.lang.String> itemLabel = null;

        // 0xd covers the label (0x1), the item (0x4) and a full invalidation (0x8). Example: a new
        // label value gives dirtyFlags 0x1; 0x1 & 0xd is non-zero, so the text is read again, but
        // 0x1 & 0xc is 0, so the height is not read.
        if ((dirtyFlags & 0xdL) != 0) {


                if (itemField != null) {
                    if ((dirtyFlags & 0xcL) != 0) {
                        // read item.heightRes
                        itemHeightRes = itemField.getHeightRes();
                    }
                    // read item.text
                    itemLabel = itemField.getText();
                }
            // Runs on every pass that enters this block; registering null when there is no item
            // drops the observer on the previous label.
            updateLiveDataRegistration(0, itemLabel);


                if (itemLabel != null) {
                    // read item.text.getValue()
                    itemLabelGet = itemLabel.getValue();
                }
        }
        // batch finished
        if ((dirtyFlags & 0xaL) != 0) {

                // read this.adapter != null
                adapterJavaLangObjectNull = (adapterField) != (null);
            // 0xa covers the adapter (0x2) and a full invalidation (0x8). With no adapter or no
            // onItemClick the flag stays false, so the root becomes unfocusable and unclickable
            // while the listener stays set.
            if (adapterJavaLangObjectNull) {


                    // read this.adapter.onItemClick
                    adapterOnItemClick = adapterField.getOnItemClick();


                    // read this.adapter.onItemClick != null
                    adapterOnItemClickJavaLangObjectNull = (adapterOnItemClick) != (null);
            }
            this.mboundView0.setFocusable(adapterOnItemClickJavaLangObjectNull);
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.mboundView0, this.clickListener, adapterOnItemClickJavaLangObjectNull);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // Runs only for item or full changes, the same bits under which itemHeightRes was
            // read, so its default of 0 is never applied on a label-only pass.
            com.aldevex.ui.DataBindingAdapters.setLayoutHeight(this.mboundView1, itemHeightRes);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, itemLabelGet);
        }
    }
}
