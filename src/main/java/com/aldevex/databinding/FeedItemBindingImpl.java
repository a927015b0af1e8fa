/*
 * Binds a FeedTutorialItem and an ItemHandlers to a card that shows a title, a description and a
 * button text. The setters and the LiveData change callbacks set bits in mDirtyFlags and request a
 * rebind. executeBindings then takes and clears those bits under the lock, re-registers observers
 * on the item's four LiveData fields (slots 0 to 3), reads their current values and writes only to
 * views whose bits are set. Card clicks go through mCallback1 to onClick, which reads the handler
 * and the item at click time.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.google.android.material.card.MaterialCardView;
import com.aldevex.BR;
import com.aldevex.IdResources;
import com.aldevex.activityfeed.vm.FeedUIItem;
import com.aldevex.generated.callback.ClickCallbackImpl;
import com.aldevex.ui.DataBindingAdapters;
import com.aldevex.ui.adapters.ItemHandlers;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class FeedItemBindingImpl extends FeedItemBinding2 implements ClickCallbackImpl.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Views used only by id fill slots 5 to 11; slots 0 to 4 hold the root, the card and the
        // three text views that bound expressions write to.
        sViewsWithIds.put(IdResources.guideline_start, 5);
        sViewsWithIds.put(IdResources.guideline_end, 6);
        sViewsWithIds.put(IdResources.guideline_top, 7);
        sViewsWithIds.put(IdResources.flag, 8);
        sViewsWithIds.put(IdResources.image, 9);
        sViewsWithIds.put(IdResources.barrier, 10);
        sViewsWithIds.put(IdResources.guideline_bottom, 11);
    }
    private final FrameLayout mboundView0;
    private final MaterialCardView mboundView1;
    private final android.view.View.OnClickListener mCallback1;

    public FeedItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 12 is the array size, one more than the highest slot, 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FeedItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The four local fields are the observed LiveData slots: 0 title, 1 button text, 2 button
        // visibility, 3 description.
        super(bindingComponent, root, 4
            , (androidx.constraintlayout.widget.Barrier) bindings[10]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[8]
            , (androidx.constraintlayout.widget.Guideline) bindings[11]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[2]
            );
        this.buttonText.setTag(null);
        this.description.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.card.MaterialCardView) bindings[1];
        this.mboundView1.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Clicks come back through onClick. The source id 1 is never read there,
        // because this is the only callback.
        mCallback1 = new ClickCallbackImpl(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the full-rebind bit, and every mask in executeBindings includes it; for
                // example 0x40 & 0x61 = 0x40, which is nonzero, so the title section runs.
                mDirtyFlags = 0x40L;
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
        // An unknown id returns false, and a value of the wrong type fails at the cast with a
        // ClassCastException.
        if (BR.clickHandler == variableId) {
            setClickHandler((ItemHandlers<FeedUIItem.FeedTutorialItem>) variable);
        }
        else if (BR.item == variableId) {
            setItem((FeedUIItem.FeedTutorialItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClickHandler(ItemHandlers<FeedUIItem.FeedTutorialItem> ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // Bit 0x10 takes part only in the 0x50 click mask, so a new handler alone re-reads no
            // LiveData.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }
    public void setItem(FeedUIItem.FeedTutorialItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x20 is in all four LiveData masks (0x61, 0x62, 0x64, 0x68), so a new item
            // re-reads every field; it is not in 0x50, but onClick still gets the new item because
            // it reads mItem when the click happens.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was passed to updateLiveDataRegistration in
        // executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeItemTitle((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeItemButtonText((LiveData<String>) object, fieldId);
            case 2 :
                return onChangeItemCount((LiveData<Integer>) object, fieldId);
            case 3 :
                return onChangeItemDescription((LiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemTitle(LiveData<String> ItemTitle, int fieldId) {
        // Only BR.observable marks the title dirty; returning true lets the base class schedule a
        // rebind, and any other id is ignored.
        if (fieldId == BR.observable) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemButtonText(LiveData<String> ItemButtonText, int fieldId) {
        if (fieldId == BR.observable) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * This slot holds the item's button visibility and sets bit 0x4.
     */
    private boolean onChangeItemCount(LiveData<Integer> ItemCount, int fieldId) {
        if (fieldId == BR.observable) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemDescription(LiveData<String> ItemDescription, int fieldId) {
        if (fieldId == BR.observable) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // If the handler or its onItemClick is null, the click is dropped.
        ItemHandlers<FeedUIItem.FeedTutorialItem> ClickHandler = mClickHandler;
        FeedUIItem.FeedTutorialItem Item = mItem;
        if (ClickHandler != null) {
            Function2<View, FeedUIItem.FeedTutorialItem, Unit> ClickHandlerOnItemClick = ClickHandler.getOnItemClick();
            if (ClickHandlerOnItemClick != null) {
                ClickHandlerOnItemClick.invoke(callbackArg_0, Item);
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and cleared under one lock, so a change that arrives during binding
        // sets a fresh bit and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ItemHandlers<FeedUIItem.FeedTutorialItem> ClickHandler = mClickHandler;
        FeedUIItem.FeedTutorialItem Item = mItem;
        // click handler or full rebind
        long clickHandlerDirtyFlags = dirtyFlags & 0x50L;
        // the card is clickable only when the handler has an item click callback
        boolean ClickHandlerOnItemClickNotNull;
        // When neither 0x10 nor 0x40 is set this stays false, but the card is then not touched,
        // because its update uses the same mask.
        if (clickHandlerDirtyFlags != 0 && (ClickHandler != null ? ClickHandler.getOnItemClick() : null) != null) {
            ClickHandlerOnItemClickNotNull = true;
        } else {
            ClickHandlerOnItemClickNotNull = false;
        }
        String ItemTitle0 = null;
        int ItemButtonVisibility = 0;
        String ItemDescription0 = null;
        String ItemButtonText0 = null;

        // 0x6f covers the four LiveData bits, the item bit and the full-rebind bit, and leaves out
        // 0x10, so a handler change by itself skips this block.
        if ((dirtyFlags & 0x6fL) != 0) {
            if ((dirtyFlags & 0x61L) != 0) {
                LiveData<String> ItemTitle = null;
                if (Item != null) {
                    ItemTitle = Item.getTitle();
                }
                // Registering slot 0 moves the observer to the new LiveData, or drops it when the
                // item is null, before the value is read.
                this.updateLiveDataRegistration(0, ItemTitle);
                if (ItemTitle != null) {
                    ItemTitle0 = ItemTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x62L) != 0) {
                LiveData<String> ItemButtonText = null;
                if (Item != null) {
                    ItemButtonText = Item.getButtonText();
                }
                this.updateLiveDataRegistration(1, ItemButtonText);
                if (ItemButtonText != null) {
                    ItemButtonText0 = ItemButtonText.getValue();
                }
            }
            if ((dirtyFlags & 0x64L) != 0) {
                LiveData<Integer> ItemButtonVisibilityItemCount = null;
                if (Item != null) {
                    ItemButtonVisibilityItemCount = Item.getButtonVisibility();
                }
                this.updateLiveDataRegistration(2, ItemButtonVisibilityItemCount);
                // safeUnbox turns a missing item, LiveData or value into 0 before it reaches the
                // visibility adapter.
                ItemButtonVisibility = ViewDataBinding.safeUnbox(ItemButtonVisibilityItemCount != null ? ItemButtonVisibilityItemCount.getValue() : null);
            }
            if ((dirtyFlags & 0x68L) != 0) {
                LiveData<String> ItemDescription = null;
                if (Item != null) {
                    ItemDescription = Item.getDescription();
                }
                this.updateLiveDataRegistration(3, ItemDescription);
                if (ItemDescription != null) {
                    ItemDescription0 = ItemDescription.getValue();
                }
            }
        }
        if ((dirtyFlags & 0x62L) != 0) {
            TextViewBindingAdapter.setText(this.buttonText, ItemButtonText0);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            DataBindingAdapters.setVisibilityWithTransition(this.buttonText, ItemButtonVisibility, false);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            TextViewBindingAdapter.setText(this.description, ItemDescription0);
        }
        if (clickHandlerDirtyFlags != 0) {
            // Focusability and click enablement follow the same flag, so a card with no click
            // callback is neither focusable nor clickable.
            this.mboundView1.setFocusable(ClickHandlerOnItemClickNotNull);
            ViewBindingAdapter.setOnClick(this.mboundView1, mCallback1, ClickHandlerOnItemClickNotNull);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            // A null title, from a missing item or value, is passed on to the text adapter.
            TextViewBindingAdapter.setText(this.title, ItemTitle0);
        }
    }
    // dirty bits: 0x1 title, 0x2 button text, 0x4 button visibility, 0x8 description,
    // 0x10 click handler, 0x20 item, 0x40 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
