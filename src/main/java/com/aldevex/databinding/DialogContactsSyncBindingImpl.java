/*
 * Binds the contacts-sync dialog layout: a ConstraintLayout root with two image views and two text
 * views found by id. It has no variables and no observed fields. The constructor maps the views
 * into a five-slot array, passes them to the superclass in its parameter order and requests one
 * rebind. executeBindings only clears the dirty flag.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.aldevex.IdResources;

public class DialogContactsSyncBindingImpl extends DialogContactsSyncBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots 1 to 4, and slot 0 is left for the root.
        sViewsWithIds.put(IdResources.contacts_sync_icon, 1);
        sViewsWithIds.put(IdResources.badge_new, 2);
        sViewsWithIds.put(IdResources.dialog_title, 3);
        sViewsWithIds.put(IdResources.dialog_text, 4);
    }
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public DialogContactsSyncBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The size of 5 is the root plus the four views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogContactsSyncBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are reordered to fit the superclass parameters badgeNew, contactsSyncIcon,
        // dialogText, dialogTitle, so slot 2 (badge_new) goes first and slot 1 second.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Slot 0 must be the ConstraintLayout root, or this cast throws.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only dirty bit; any nonzero value makes hasPendingBindings report
                // true.
                mDirtyFlags = 0x1L;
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No LiveData is registered, so no field change can trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is all a rebind does here, since no expression writes to a view.
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
