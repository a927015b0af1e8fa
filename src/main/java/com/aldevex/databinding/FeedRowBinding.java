/*
 * Holds a feed row layout whose views are found by id and passed to the base class; it binds no
 * variables and observes nothing. dirtyFlags only records that a bind is pending: invalidateAll
 * sets it, and executeBindings clears it without touching any view.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FeedRowBinding extends FeedRowBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray sparseIds;

    static {
        includes = null;
        // Maps view ids to binding slots 1 to 6; slot 0 is the tagged root.
        sparseIds = new SparseIntArray();
        sparseIds.put(com.aldevex.R.id.icon_container, 1);
        sparseIds.put(com.aldevex.R.id.icon, 2);
        sparseIds.put(com.aldevex.R.id.delete, 3);
        sparseIds.put(com.aldevex.R.id.chevron, 4);
        sparseIds.put(com.aldevex.R.id.name, 5);
        sparseIds.put(com.aldevex.R.id.description, 6);
    }

    private long dirtyFlags = -1L;
    private final RelativeLayout root;

    public FeedRowBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, sparseIds));
    }

    private FeedRowBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observed fields, and hands the slots over in the base constructor's parameter
        // order (4, 3, 6, 2, 1, 5).
        super(bindingComponent, root, 0, (ImageView)bindings[4], (ImageView)bindings[3], (TextView)bindings[6], (ImageView)bindings[2], (FrameLayout)bindings[1], (TextView)bindings[5]);
        this.root = (RelativeLayout)bindings[0];
        this.root.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0L;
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
            this.dirtyFlags = 1L;
        }

        this.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change ever needs a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns true for any variable id and stores nothing.
        return true;
    }
}
