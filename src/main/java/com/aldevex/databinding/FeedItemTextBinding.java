/*
 * Binds a FeedHeaderItem to a container and two text views, observing three LiveData values: small
 * text, visibility and text. setItem or a LiveData change sets a bit in dirtyFlags and requests a
 * rebind. executeBindings takes and clears the bits, re-reads only the dirty values and applies
 * them. The bits are 1 for small text, 2 for visibility, 4 for text, 8 for a new item and 16 for a
 * full invalidate.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.aldevex.BR;
import com.aldevex.activityfeed.vm.FeedUIItem;
import com.aldevex.ui.DataBindingAdapters;

public class FeedItemTextBinding extends FeedItemBaseBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sparseIds;

    static {
        // No included layouts and no views found by id alone; all three views carry binding tags,
        // at slots 0 to 2.
        includes = null;
        sparseIds = null;
    }

    private final LinearLayout container;
    /**
     * Holds -1 until the constructor's invalidateAll sets it to 16.
     */
    private long dirtyFlags = -1L;
    private final TextView subtitleView;
    private final TextView titleView;

    public FeedItemTextBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, sparseIds));
    }

    private FeedItemTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3);
        this.container = (LinearLayout)bindings[0];
        this.container.setTag(null);
        this.titleView = (TextView)bindings[1];
        this.titleView.setTag(null);
        this.subtitleView = (TextView)bindings[2];
        this.subtitleView.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized(this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        FeedUIItem.FeedHeaderItem currentItem = this.item;
        // A default reaches a view only when its block runs but finds no value. For example,
        // setItem(null) sets bit 8, so both texts are set to null and visibility 0 (View.VISIBLE)
        // is applied.
        int visibility = 0;
        String text = null;
        String smallText = null;
        // 31 covers all five bits.
        if ((dirty & 31L) != 0L) {
            // 25 = 16 + 8 + 1: the value is re-read on a full invalidate, a new item, or a change
            // in slot 0's LiveData.
            if ((dirty & 25L) != 0L) {
                LiveData<String> smallTextData = null;
                if (currentItem != null) {
                    smallTextData = currentItem.getSmallText();
                }

                // Registering the current LiveData moves slot 0's observer to the current item's
                // LiveData; with a null item the slot is left unobserved.
                this.updateLiveDataRegistration(0, smallTextData);
                if (smallTextData != null) {
                    smallText = smallTextData.getValue();
                }
            }

            if ((dirty & 26L) != 0L) {
                LiveData<Integer> visibilityData = null;
                if (currentItem != null) {
                    visibilityData = currentItem.getVisibility();
                }

                this.updateLiveDataRegistration(1, visibilityData);
                // A null visibility unboxes to 0 (View.VISIBLE), so a missing value shows the
                // container.
                visibility = safeUnbox(visibilityData != null ? visibilityData.getValue() : null);
            }

            if ((dirty & 28L) != 0L) {
                LiveData<String> textData = null;
                if (currentItem != null) {
                    textData = currentItem.getText();
                }

                this.updateLiveDataRegistration(2, textData);
                if (textData != null) {
                    text = textData.getValue();
                }
            }
        }

        if ((dirty & 26L) != 0L) {
            DataBindingAdapters.setVisibilityWithTransition(this.container, visibility, false);
        }

        if ((dirty & 25L) != 0L) {
            // The small text goes to the title view and the text goes to the subtitle view.
            TextViewBindingAdapter.setText(this.titleView, smallText);
        }

        if ((dirty & 28L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleView, text);
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 16 alone is in every mask, so earlier bits need not be kept.
            this.dirtyFlags = 16L;
        }

        this.requestRebind();
    }

    private boolean onChangeTitle(LiveData<String> data, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 1L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    private boolean onChangeSubtitle(LiveData<String> data, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 4L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    private boolean onChangeCount(LiveData<Integer> data, int fieldId) {
        boolean changed;
        if (fieldId == BR.all) {
            synchronized(this) {
                this.dirtyFlags |= 2L;
            }

            changed = true;
        } else {
            changed = false;
        }

        return changed;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean unchanged = false;
        boolean changed;
        switch(localFieldId) {
            case 0:
                changed = unchanged;
                if (this.onChangeTitle((LiveData) object, fieldId)) {
                    changed = true;
                }
                break;
            case 1:
                changed = unchanged;
                if (this.onChangeCount((LiveData)object, fieldId)) {
                    changed = true;
                }
                break;
            case 2:
                changed = unchanged;
                if (this.onChangeSubtitle((LiveData)object, fieldId)) {
                    changed = true;
                }
                break;
            default:
                changed = unchanged;
        }

        return changed;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        boolean unhandled = false;
        boolean handled;
        if (BR.item == variableId) {
            this.setItem((FeedUIItem.FeedHeaderItem)value);
            handled = true;
        } else {
            handled = unhandled;
        }

        return handled;
    }

    public void setItem(FeedUIItem.FeedHeaderItem item) {
        this.item = item;
        synchronized(this) {
            // Bit 8 is in masks 25, 26 and 28, so a new item refreshes all three views.
            this.dirtyFlags |= 8L;
        }

        this.notifyPropertyChanged(BR.item);
        super.requestRebind();
    }
}
