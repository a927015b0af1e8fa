/*
 * Binds a feed group row made of a ConstraintLayout container, a Space spacer, the view with id
 * feed_group_peek and an included component_feed_event layout exposed as header. Callers set a
 * FeedGroupItem and an ItemHandlers through setUiItem, setFeedItems or setVariable, and each
 * setter marks a dirty bit and asks for a rebind. executeBindings then takes the group's parent
 * event and forwards it and the handlers to header. It drives the spacer's visibility from that
 * event's expanded-visibility LiveData, which it observes as local field 0 so that later value
 * changes come back through onFieldChange. All dirty bits live in one long guarded by this
 * object's lock.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.aldevex.BR;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.activityfeed.vm.FeedUIItem;
import com.aldevex.ui.DataBindingAdapters;
import com.aldevex.ui.adapters.ItemHandlers;

public class FeedEventBinding2 extends ActivityFeedBinding3 {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    static {
        includes = new ViewDataBinding.IncludedLayouts(4);
        // Slot 3 is filled by inflating component_feed_event inside the root at slot 0, and its
        // binding becomes header.
        includes.setIncludes(0, new String[]{"component_feed_event"}, new int[]{3}, new int[]{LayoutResources.component_feed_event});
        sViewsWithIds = new SparseIntArray();
        // Maps the feed_group_peek id to slot 2 so that mapBindings can find that view by its id.
        sViewsWithIds.put(IdResources.feed_group_peek, 2);
    }

    /**
     * Starts with every bit set, so the binding reports pending work until the constructor's
     * invalidateAll replaces the value with 0x10.
     */
    private long dirtyFlags = -1L;

    public FeedEventBinding2(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the root and returns 4 objects indexed as the static tables describe,
        // and the private constructor casts them by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, sViewsWithIds));
    }
    private FeedEventBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are 2 local fields: 0 is the expanded-visibility LiveData and 1 is the included
        // header binding.
        super(bindingComponent, root, 2
            , (ConstraintLayout) bindings[0]
            , (FeedEventBinding) bindings[3]
            , (View) bindings[2]
            , (Space) bindings[1]
        );
        this.container.setTag(null);
        this.spacer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the invalidate-all bit, which every block in executeBindings tests, so
                // the next pass rebinds everything. header is invalidated as well.
                dirtyFlags = 0x10L;
        }
        header.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The included header can have pending work of its own even when this binding's flags are
        // clear.
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.handler == variableId) {
            setFeedItems((ItemHandlers<FeedUIItem>) variable);
        } else if (BR.item == variableId) {
            setUiItem((FeedUIItem.FeedGroupItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that LiveData observers inside header follow the same lifecycle.
        header.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeExpandedVisibility((LiveData<Integer>) object, fieldId);
            case 1 :
                return onIncludedChanged((FeedEventBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeExpandedVisibility(LiveData<Integer> ExpandedVisibility, int fieldId) {
        // LiveData observers report with BR._all, so only that id sets bit 0x1. Returning true
        // makes the base class request a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onIncludedChanged(FeedEventBinding Included, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Bit 0x2 is not tested in executeBindings. It only keeps hasPendingBindings
                    // true until the next pass, and every pass runs executeBindingsOn(header).
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public void setFeedItems(ItemHandlers<FeedUIItem> FeedItems) {
        this.feedItems = FeedItems;
        synchronized(this) {
            // Bit 0x4 reaches only the block that forwards the handlers; the item and spacer
            // blocks stay untouched.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    public void setUiItem(FeedUIItem.FeedGroupItem UiItem) {
        this.uiItem = UiItem;
        synchronized(this) {
            // Bit 0x8 reaches every block except the one that forwards the handlers.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the bits under the lock means changes that arrive during binding
        // set fresh bits for the next pass instead of being wiped.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        ItemHandlers<FeedUIItem> FeedItems = this.feedItems;
        FeedUIItem.FeedGroupItem UiItem = this.uiItem;
        FeedUIItem.FeedEventItem eventView = null;
        int expandedVisibility = 0;

        final long expandedVisibilityFlag = 0x1L;
        final long feedItemsFlag = 0x4L;
        final long uiItemFlag = 0x8L;
        final long invalidateAllFlag = 0x10L;

        // For example, a new uiItem (0x8) enters this block, the header item block and the spacer
        // block, but not the handler block. A LiveData change alone (0x1) recomputes the
        // visibility and the spacer without calling header.setItem.
        if ((dirtyFlags & (expandedVisibilityFlag | uiItemFlag | invalidateAllFlag)) != 0) {
            if (UiItem != null) {
                eventView = UiItem.getParent();
            }
            LiveData<Integer> group = null;
            if (eventView != null) {
                group = eventView.getExpandedVisibility();
            }
            // Moves the observer for local field 0 onto the new LiveData, or drops it when the
            // group or its parent is null.
            updateLiveDataRegistration(0, group);
            // safeUnbox turns a null LiveData or a null value into 0.
            expandedVisibility = safeUnbox(group != null ? group.getValue() : null);
        }
        if ((dirtyFlags & (uiItemFlag | invalidateAllFlag)) != 0) {
            // eventView is computed only in the first block, and that block's mask contains this
            // one's, so the value here is always freshly read.
            this.header.setItem(eventView);
        }
        if ((dirtyFlags & (feedItemsFlag | invalidateAllFlag)) != 0) {
            this.header.setItemHandler(FeedItems);
        }
        if ((dirtyFlags & (expandedVisibilityFlag | uiItemFlag | invalidateAllFlag)) != 0) {
            DataBindingAdapters.setVisibilityWithTransition(this.spacer, expandedVisibility, false);
        }
        // Runs header's pending bindings now, in the same pass.
        executeBindingsOn(this.header);
    }
}
