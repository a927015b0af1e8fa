/*
 * Binds a feed group peek row with the same structure and logic as FeedEventBinding2: a container,
 * a spacer, the feed_group_peek view and an included component_feed_event binding named header.
 * setUiItem and setFeedItems store their values in ActivityFeedBinding3 fields, set a dirty bit
 * and request a rebind. In executeBindings, the group's parent event goes to header, and that
 * event's expanded-visibility LiveData is observed as local field 0 and sets the spacer's
 * visibility. The included header is invalidated, flushed and given the lifecycle owner together
 * with this binding. Flags are shared between threads through one long guarded by this object's
 * lock.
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

public class FeedGroupPeekBinding extends ActivityFeedBinding3 {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sViewsWithIds;
    static {
        includes = new ViewDataBinding.IncludedLayouts(4);
        // The included layout is inflated into slot 3 under the root at slot 0, and the superclass
        // receives it as header.
        includes.setIncludes(0, new String[]{"component_feed_event"}, new int[]{3}, new int[]{LayoutResources.component_feed_event});
        sViewsWithIds = new SparseIntArray();
        // The peek view is found by its id and stored at slot 2.
        sViewsWithIds.put(IdResources.feed_group_peek, 2);
    }

    /**
     * Every bit is set at first, so hasPendingBindings is true until invalidateAll in the
     * constructor narrows the value to 0x10.
     */
    private long dirtyFlags = -1L;

    public FeedGroupPeekBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, sViewsWithIds));
    }
    private FeedGroupPeekBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field ids: 0 is the parent event's expanded-visibility LiveData and 1 is the
        // included header.
        super(bindingComponent, root, 2
            , (ConstraintLayout) bindings[0]
            , (FeedEventBinding) bindings[3]
            , (View) bindings[2]
            , (Space) bindings[1]
        );
        // Clears the binding tags on the mapped views once they have been resolved.
        this.container.setTag(null);
        this.spacer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The invalidate-all bit matches every block in executeBindings, and header gets
                // its own full invalidation as well.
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
        // Pending work in the included binding counts as pending for this one too.
        if (header.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only BR.handler and BR.item are accepted; any other id returns false.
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
        // Only BR._all, the id that LiveData observers report, sets 0x1 and schedules a rebind.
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
                    // Nothing in executeBindings reads 0x2. It marks pending work only, and header
                    // is flushed on every pass anyway.
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    public void setFeedItems(ItemHandlers<FeedUIItem> FeedItems) {
        this.feedItems = FeedItems;
        synchronized(this) {
            // 0x4 leads only to header.setItemHandler on the next pass.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    public void setUiItem(FeedUIItem.FeedGroupItem UiItem) {
        this.uiItem = UiItem;
        synchronized(this) {
            // 0x8 re-reads the parent event, re-registers its LiveData and updates header's item
            // and the spacer.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are snapshot and reset under the lock, so a setter that runs during binding
            // sets them again for a later pass.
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

        // Example: if only the LiveData value changes (0x1), this block and the spacer block run,
        // while header.setItem and setItemHandler are skipped.
        if ((dirtyFlags & (expandedVisibilityFlag | uiItemFlag | invalidateAllFlag)) != 0) {
            if (UiItem != null) {
                eventView = UiItem.getParent();
            }
            LiveData<Integer> group = null;
            if (eventView != null) {
                group = eventView.getExpandedVisibility();
            }
            // Passing null unregisters local field 0, so a group without a parent stops triggering
            // rebinds.
            updateLiveDataRegistration(0, group);
            // A missing LiveData or value unboxes to 0.
            expandedVisibility = safeUnbox(group != null ? group.getValue() : null);
        }
        if ((dirtyFlags & (uiItemFlag | invalidateAllFlag)) != 0) {
            // Reached only when 0x8 or 0x10 is set, and both of those bits also run the block that
            // computes eventView.
            this.header.setItem(eventView);
        }
        if ((dirtyFlags & (feedItemsFlag | invalidateAllFlag)) != 0) {
            this.header.setItemHandler(FeedItems);
        }
        if ((dirtyFlags & (expandedVisibilityFlag | uiItemFlag | invalidateAllFlag)) != 0) {
            // The spacer's visibility goes through DataBindingAdapters.setVisibilityWithTransition
            // with the last argument false.
            DataBindingAdapters.setVisibilityWithTransition(this.spacer, expandedVisibility, false);
        }
        // Flushes header's pending bindings in the same pass.
        executeBindingsOn(this.header);
    }
}
