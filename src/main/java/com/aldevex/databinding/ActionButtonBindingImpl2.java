/*
 * Binds a ButtonItem to a MaterialButton inside a LinearLayout and forwards button clicks to an
 * ItemHandlers callback. The setters and LiveData change hooks only set bits in mDirtyFlags and
 * request a rebind. executeBindings later takes and clears those bits and updates only the view
 * properties whose bits are set. The item's enabled and text LiveData are observed as local fields
 * 0 and 1, so their changes arrive through onFieldChange. Clicks go through one ClickCallbackImpl,
 * which reads the current handler and item when the click happens.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.aldevex.BR;

/**
 * Implements ClickHandler so that mCallback2 can call back into onClick.
 */
public class ActionButtonBindingImpl2 extends EpoxyItemBinding implements com.aldevex.generated.callback.ClickCallbackImpl.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // With no included layouts and no id-only views, mapBindings collects just the two tagged
        // views.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final MaterialButton mboundView1;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Bits of pending work: 0x1 item enabled LiveData, 0x2 item text LiveData, 0x4 click handler,
     * 0x8 item, 0x10 full rebind; read and written only under synchronized(this).
     */
    private long mDirtyFlags;

    public ActionButtonBindingImpl2(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root LinearLayout and slot 1 the button, so the array size is 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActionButtonBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Here 2 is the number of observed local fields, matching the two ids handled in
        // onFieldChange.
        super(bindingComponent, root, 2
            );
        this.mDirtyFlags = -1L;
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout's binding tag now that the view has been mapped into its slot.
        this.mboundView0.setTag(null);
        this.mboundView1 = (MaterialButton) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.aldevex.generated.callback.ClickCallbackImpl(this, 1);
        // Marks everything dirty so the first executeBindings sets every button property and
        // attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because every mask tested in executeBindings includes
                // 0x10, so this one bit redoes all updates.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including one set by a LiveData change, means executeBindings still
            // has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns false for an unknown id so the caller can tell the variable does not belong to
        // this layout.
        if (BR.clickHandler == variableId) {
            setClickHandler((com.aldevex.ui.adapters.ItemHandlers<com.aldevex.ui.epoxy.ButtonItem>) variable);
        }
        else if (BR.item == variableId) {
            setItem((com.aldevex.ui.epoxy.ButtonItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickHandler(@Nullable com.aldevex.ui.adapters.ItemHandlers<com.aldevex.ui.epoxy.ButtonItem> ClickHandler) {
        // No view update tests bit 0x4; the handler is read only inside onClick, so a new handler
        // takes effect on the next click.
        this.adapter = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }
    public void setItem(@Nullable com.aldevex.ui.epoxy.ButtonItem Item) {
        // Bit 0x8 falls in the 0x18, 0x19 and 0x1a masks, so a new item redoes sizes, text,
        // enabled state and both LiveData registrations.
        this.item = Item;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match the updateLiveDataRegistration calls: 0 for item.enabled and 1 for
        // item.text.
        switch (localFieldId) {
            case 0 :
                return onChangeItemEnabled((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeItemText((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemEnabled(androidx.lifecycle.LiveData<java.lang.Boolean> ItemEnabled, int fieldId) {
        // LiveData notifications arrive with BR._all; returning true makes the base class schedule
        // a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemText(androidx.lifecycle.LiveData<java.lang.String> ItemText, int fieldId) {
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
            // Taking and clearing the flags under the lock means a change that lands during
            // binding sets fresh bits for the next pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int itemHeightRes = 0;
        boolean itemEnabledAndroidxDatabindingViewDataBindingSafeUnboxItemEnabled = false;
        java.lang.String itemTextAndroidxDatabindingViewDataBindingSafeUnboxItemText = null;
        com.aldevex.ui.epoxy.ButtonItem item = this.item;
        java.lang.Integer itemMarginBottom = null;
        boolean itemTextAllCaps = false;
        int itemTextAppearance = 0;
        androidx.lifecycle.LiveData<java.lang.Boolean> itemEnabled = null;
        java.lang.Integer itemMarginTop = null;
        androidx.lifecycle.LiveData<java.lang.String> itemText = null;

        // 0x1b is the union of the three read masks below; 0x4 is left out because no property
        // depends on the click handler.
        if ((dirtyFlags & 0x1bL) != 0) {


            // The plain item properties are reread only for a new item or a full rebind; a null
            // item leaves the defaults 0, false and null.
            if ((dirtyFlags & 0x18L) != 0) {

                    if (item != null) {
                        // read item.heightRes
                        itemHeightRes = item.getHeightRes();
                        // read item.textAllCaps
                        itemTextAllCaps = item.getTextAllCaps();
                        // read item.textAppearance
                        itemTextAppearance = item.getTextAppearance();
                        // read item.marginBottom
                        itemMarginBottom = item.getMarginBottom();
                        // read item.marginTop
                        itemMarginTop = item.getMarginTop();
                    }
            }
            // Example: if only the enabled LiveData changes, dirtyFlags is 0x1, so this block and
            // the setEnabled block run, while the 0x18 and 0x1a blocks are skipped.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (item != null) {
                        // read item.enabled
                        itemEnabled = item.getEnabled();
                    }
                    // Re-registering moves the observer to the current item's LiveData; with a
                    // null item it passes null and stops observing.
                    updateLiveDataRegistration(0, itemEnabled);


                    // safeUnbox turns a null value into false, so a missing item, LiveData or
                    // value disables the button.
                    if (itemEnabled != null) {
                        // read item.enabled.getValue()
                        itemEnabledAndroidxDatabindingViewDataBindingSafeUnboxItemEnabled = ViewDataBinding.safeUnbox(itemEnabled.getValue());
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (item != null) {
                        // read item.text
                        itemText = item.getText();
                    }
                    updateLiveDataRegistration(1, itemText);


                    // A null LiveData or a null value leaves the text null, and setText applies it
                    // as is.
                    if (itemText != null) {
                        // read item.text.getValue()
                        itemTextAndroidxDatabindingViewDataBindingSafeUnboxItemText = itemText.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0x18L) != 0) {

            com.aldevex.ui.DataBindingAdapters.setLayoutHeight(this.mboundView1, itemHeightRes);
            // Only the top and bottom margins come from the item; start and end are passed as
            // null.
            com.aldevex.ui.DataBindingAdapters.setLayoutMargin(this.mboundView1, null, itemMarginTop, null, itemMarginBottom);
            // setTextAppearance(int) exists only from API 23, so older devices keep the button's
            // default text appearance.
            if(getBuildSdkInt() >= 23) {
                this.mboundView1.setTextAppearance(itemTextAppearance);
            }
            // setAllCaps is available from API 14.
            if(getBuildSdkInt() >= 14) {
                this.mboundView1.setAllCaps(itemTextAllCaps);
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, itemTextAndroidxDatabindingViewDataBindingSafeUnboxItemText);
        }
        // The listener is attached only on a full rebind; it never needs replacing because it
        // reads the handler at click time.
        if ((dirtyFlags & 0x10L) != 0) {

            this.mboundView1.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.mboundView1.setEnabled(itemEnabledAndroidxDatabindingViewDataBindingSafeUnboxItemEnabled);
        }
    }
    // callback impls
    @Override
    public final void onClick(int callbackArg_0, android.view.View callbackArg_1) {
        // localize variables for thread safety
        // clickHandler
        com.aldevex.ui.adapters.ItemHandlers<com.aldevex.ui.epoxy.ButtonItem> clickHandler = this.adapter;
        // item
        com.aldevex.ui.epoxy.ButtonItem item = this.item;
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;
        // clickHandler.onItemClick
        kotlin.jvm.functions.Function2<android.view.View, com.aldevex.ui.epoxy.ButtonItem, kotlin.Unit> clickHandlerOnItemClick = null;



        // The handler and item are read from the fields when the click happens; a null handler or
        // a null onItemClick makes the click do nothing.
        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {




            if (clickHandler != null) {
                // read clickHandler.onItemClick
                clickHandlerOnItemClick = clickHandler.getOnItemClick();
            }


            // Passes the clicked view and the current item to the handler's function.
            if (clickHandlerOnItemClick != null) {
                // read clickHandler.onItemClick.invoke(v, item)
                clickHandlerOnItemClick.invoke(callbackArg_1, item);
            }
        }
    }
}
