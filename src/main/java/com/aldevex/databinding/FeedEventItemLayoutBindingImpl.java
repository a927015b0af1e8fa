/*
 * Fills a FrameLayout wrapper around an included feed event layout from a feed event item and an
 * item handler. Each setter records its input as a bit in dirtyFlags and requests a rebind.
 * executeBindings passes the item and handler down to the included binding, watches the item's
 * visibility LiveData to set the frame's group visibility, and then flushes the included binding.
 * Calls to invalidateAll, hasPendingBindings and setLifecycleOwner also reach the included
 * binding.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.aldevex.BR;

public class FeedEventItemLayoutBindingImpl extends FeedEventItemBindingBase  {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Index 0 of the bindings array is the frame itself, and index 1 is the included
        // component_feed_event binding, declared as the include at position 1 under view 0.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0, 
            new String[] {"component_feed_event"},
            new int[] {1},
            new int[] {com.aldevex.LayoutResources.component_feed_event});
        sViewsWithIds = null;
    }
    // views
    private final android.widget.FrameLayout frameLayout;
    // state
    private long dirtyFlags = -1;
    /* dirty flags
        0x1L: feedEventView
        0x2L: feedEventItem.ItemVisibility
        0x4L: feedItems
        0x8L: feedEventItem
        0x10L: invalidate all
    */

    public FeedEventItemLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FeedEventItemLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 observes the included binding and slot 1 observes the item's visibility LiveData;
        // these are the numbers onFieldChange switches on.
        super(bindingComponent, root, 2
            , (com.aldevex.databinding.FeedEventBinding) bindings[1]
            );
        this.frameLayout = (android.widget.FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x10L;
        }
        // The included binding is also marked fully dirty, so nothing inside it keeps stale
        // values.
        feedEventView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work is reported if either this binding or the included one has changes not yet
        // applied.
        if (feedEventView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is passed on, since the included binding observes its own LiveData under it.
        feedEventView.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.itemHandler == variableId) {
            setItemHandler((com.aldevex.ui.adapters.ItemHandlers<com.aldevex.activityfeed.vm.FeedUIItem>) variable);
        }
        else if (BR.item == variableId) {
            setItem((com.aldevex.activityfeed.vm.FeedUIItem.FeedEventItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItemHandler(com.aldevex.ui.adapters.ItemHandlers<com.aldevex.activityfeed.vm.FeedUIItem> ItemHandler) {
        this.feedItems = ItemHandler;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.itemHandler);
        super.requestRebind();
    }
    public void setItem(com.aldevex.activityfeed.vm.FeedUIItem.FeedEventItem Item) {
        this.feedEventItem = Item;
        synchronized(this) {
            // Bit 0x8 is in masks 0x1a and 0x18, so a new item re-reads visibility and is handed
            // to the included binding, but the handler is not sent again.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFeedEventView((com.aldevex.databinding.FeedEventBinding) object, fieldId);
            case 1 :
                return onChangeFeedEventItemItemVisibility((androidx.lifecycle.LiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFeedEventView(com.aldevex.databinding.FeedEventBinding FeedEventView, int fieldId) {
        // Any other field id is ignored; only the whole-object id sets the bit and asks for a
        // rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFeedEventItemItemVisibility(androidx.lifecycle.LiveData<java.lang.Integer> FeedEventItemItemVisibility, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // The snapshot and clear happen under the lock, so bits a setter sets during this pass
            // survive for the next one.
            this.dirtyFlags = 0;
        }
        com.aldevex.ui.adapters.ItemHandlers<com.aldevex.activityfeed.vm.FeedUIItem> itemHandler = this.feedItems;
        com.aldevex.activityfeed.vm.FeedUIItem.FeedEventItem feedEventItemFeedEventViewItem = null;
        com.aldevex.activityfeed.vm.FeedUIItem.FeedEventItem feedEventItem = this.feedEventItem;
        int feedEventItemItemVisibilityGetValue = 0;
        androidx.lifecycle.LiveData<java.lang.Integer> feedEventItemItemVisibility = null;
        java.lang.Integer feedEventItemItemVisibilityGetValue1 = null;

        // Visibility is recomputed whenever the item (0x8), its LiveData (0x2) or invalidate-all
        // (0x10) is marked.
        if ((dirtyFlags & 0x1aL) != 0) {
                if (feedEventItem != null) {
                    // read feedEventItem.ItemVisibility
                    feedEventItemItemVisibility = feedEventItem.getItemVisibility();
                }
                // Points slot 1 at the current item's LiveData and drops the observer on whatever
                // it watched before; with a null item the slot watches nothing.
                updateLiveDataRegistration(1, feedEventItemItemVisibility);


                if (feedEventItemItemVisibility != null) {
                    // read feedEventItem.ItemVisibility.getValue()
                    feedEventItemItemVisibilityGetValue1 = feedEventItemItemVisibility.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(feedEventItem.ItemVisibility.getValue())
                feedEventItemItemVisibilityGetValue = androidx.databinding.ViewDataBinding.safeUnbox(feedEventItemItemVisibilityGetValue1);
        }
        if ((dirtyFlags & 0x18L) != 0) {
                // read feedEventItem
                feedEventItemFeedEventViewItem = feedEventItem;
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.feedEventView.setItem(feedEventItemFeedEventViewItem);
        }
        // Mask 0x14 tests the handler and invalidate-all bits. After setItemHandler alone,
        // dirtyFlags is 0x4: 0x4 & 0x14 is nonzero, so the handler is forwarded, and 0x4 & 0x18 is
        // 0, so the item is not.
        if ((dirtyFlags & 0x14L) != 0) {

            this.feedEventView.setItemHandler(itemHandler);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            com.aldevex.ui.DataBindingAdapters.setGroupVisibility(this.frameLayout, feedEventItemItemVisibilityGetValue);
        }
        // The included binding is flushed after its setters above, so it applies the new item and
        // handler in this same pass.
        executeBindingsOn(feedEventView);
    }
}
