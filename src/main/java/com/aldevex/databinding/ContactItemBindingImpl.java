/*
 * Binds a TextCountItem to a row's title and subtitle and makes the row clickable only when the
 * click handler supplies an onItemClick function. The item's count and text LiveData are observed
 * as local fields 0 and 1; their changes, like the setters, only set bits in mDirtyFlags and
 * request a rebind. executeBindings takes and clears the bits, then updates only the matching
 * views. Row clicks go through mCallback5 into onClick, which reads the handler and item when the
 * click happens.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.aldevex.BR;
import com.aldevex.R;

/**
 * Implements ClickHandler so mCallback5 can route container clicks into onClick.
 */
public class ContactItemBindingImpl extends ContactItemBinding implements com.aldevex.generated.callback.ClickCallbackImpl.ClickHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the divider needs an id lookup; it goes into slot 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 3);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback5;
    /**
     * Bits: 0x1 title LiveData, 0x2 subtitle LiveData, 0x4 click handler, 0x8 item, 0x10 full
     * rebind.
     */
    private long mDirtyFlags;

    public ContactItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ContactItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 holds the subtitle and slot 2 the title; the 2 after root is the number of
        // observed LiveData fields.
        super(bindingComponent, root, 2
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mDirtyFlags = -1L;
        this.container.setTag(null);
        this.title.setTag(null);
        this.subtitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.aldevex.generated.callback.ClickCallbackImpl(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask in executeBindings includes 0x10, so this single bit redoes all view
                // updates.
                mDirtyFlags = 0x10L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.clickHandler == variableId) {
            // An unknown id leaves variableSet false so the caller learns the variable is not part
            // of this layout.
            setClickHandler((com.aldevex.ui.adapters.ItemHandlers<com.aldevex.ui.epoxy.TextCountItem>) variable);
        }
        else if (BR.item == variableId) {
            setItem((com.aldevex.ui.epoxy.TextCountItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickHandler(@Nullable com.aldevex.ui.adapters.ItemHandlers<com.aldevex.ui.epoxy.TextCountItem> ClickHandler) {
        // Bit 0x4 is in the 0x14 mask, so a new handler makes the container's focusability and
        // clickability be evaluated again.
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }
    public void setItem(@Nullable com.aldevex.ui.epoxy.TextCountItem Item) {
        // Bit 0x8 is in the 0x19 and 0x1a masks but not in 0x14, so a new item re-registers and
        // rebinds both texts but leaves the click state alone.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids match the registrations: 0 is item.getCount() and 1 is item.getText().
        switch (localFieldId) {
            case 0 :
                return onChangeItemTitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeItemSubtitle((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemTitle(androidx.lifecycle.LiveData<java.lang.String> ItemTitle, int fieldId) {
        // Only BR._all, the id that LiveData changes arrive with, marks the title dirty.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemSubtitle(androidx.lifecycle.LiveData<java.lang.String> ItemSubtitle, int fieldId) {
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
            // Clearing under the lock means a change that arrives mid-bind sets bits for the next
            // pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemSubtitleAndroidxDatabindingViewDataBindingSafeUnboxItemSubtitle = null;
        boolean clickHandlerOnItemClickNotNull = false;
        com.aldevex.ui.epoxy.TextCountItem item = this.mItem;
        java.lang.String itemTitleAndroidxDatabindingViewDataBindingSafeUnboxItemTitle = null;
        com.aldevex.ui.adapters.ItemHandlers<com.aldevex.ui.epoxy.TextCountItem> clickHandler = this.mClickHandler;
        androidx.lifecycle.LiveData<java.lang.String> itemSubtitle = null;
        kotlin.jvm.functions.Function2<android.view.View, com.aldevex.ui.epoxy.TextCountItem, kotlin.Unit> clickHandlerOnItemClick = null;
        androidx.lifecycle.LiveData<java.lang.String> itemTitle = null;

        // Example: setClickHandler with a handler whose onItemClick is null sets 0x4, so this
        // block yields false, and the container is then made unfocusable and passed as not
        // clickable.
        if ((dirtyFlags & 0x14L) != 0) {
                if (clickHandler != null) {
                    // read clickHandler.onItemClick
                    clickHandlerOnItemClick = clickHandler.getOnItemClick();
                }

                // read clickHandler.onItemClick != null
                clickHandlerOnItemClickNotNull = (clickHandlerOnItemClick) != (null);
        }
        // 0x1b joins the two LiveData masks; each inner block runs only for its own LiveData bit,
        // a new item or a full rebind.
        if ((dirtyFlags & 0x1bL) != 0) {


            if ((dirtyFlags & 0x19L) != 0) {

                    if (item != null) {
                        // read item.count
                        itemTitle = item.getCount();
                    }
                    // The title shows the item's count LiveData; registering it as field 0 sends
                    // its changes to onChangeItemTitle.
                    updateLiveDataRegistration(0, itemTitle);


                    // A null item, LiveData or value leaves the title text null.
                    if (itemTitle != null) {
                        // read item.count.getValue()
                        itemTitleAndroidxDatabindingViewDataBindingSafeUnboxItemTitle = itemTitle.getValue();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (item != null) {
                        // read item.text
                        itemSubtitle = item.getText();
                    }
                    // Field 1 tracks the item's text LiveData; null stops observing.
                    updateLiveDataRegistration(1, itemSubtitle);


                    if (itemSubtitle != null) {
                        // read item.text.getValue()
                        itemSubtitleAndroidxDatabindingViewDataBindingSafeUnboxItemSubtitle = itemSubtitle.getValue();
                    }
            }
        }
        if ((dirtyFlags & 0x14L) != 0) {

            this.container.setFocusable(clickHandlerOnItemClickNotNull);
            // Whether onItemClick exists is sampled at bind time, while onClick reads the handler
            // again when the click happens.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.container, this.mCallback5, clickHandlerOnItemClickNotNull);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, itemTitleAndroidxDatabindingViewDataBindingSafeUnboxItemTitle);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, itemSubtitleAndroidxDatabindingViewDataBindingSafeUnboxItemSubtitle);
        }
    }
    // callback impls
    @Override
    public final void onClick(int callbackArg_0, android.view.View callbackArg_1) {
        // localize variables for thread safety
        // clickHandler
        com.aldevex.ui.adapters.ItemHandlers<com.aldevex.ui.epoxy.TextCountItem> clickHandler = this.mClickHandler;
        // item
        com.aldevex.ui.epoxy.TextCountItem item = this.mItem;
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;
        // clickHandler.onItemClick
        kotlin.jvm.functions.Function2<android.view.View, com.aldevex.ui.epoxy.TextCountItem, kotlin.Unit> clickHandlerOnItemClick = null;

        // A null handler or a null onItemClick makes the click do nothing; otherwise the function
        // gets the clicked view and the current item.
        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        if (clickHandlerJavaLangObjectNull) {

            if (clickHandler != null) {
                // read clickHandler.onItemClick
                clickHandlerOnItemClick = clickHandler.getOnItemClick();
            }


            if (clickHandlerOnItemClick != null) {
                // read clickHandler.onItemClick.invoke(v, item)
                clickHandlerOnItemClick.invoke(callbackArg_1, item);
            }
        }
    }
}
