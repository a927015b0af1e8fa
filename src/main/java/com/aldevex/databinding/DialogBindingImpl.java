/*
 * Concrete binding for the dialog layout. It maps the root and three views with ids, but it has no
 * variables or expressions. executeBindings therefore only clears the dirty flag, and
 * hasPendingBindings reports true until the first pass.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.aldevex.IdResources;

public class DialogBindingImpl extends DialogBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array: icon to 1, title to 2, text to 3. Slot 0
   * holds the root.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(IdResources.icon, 1);
    sViewsWithIds.put(IdResources.dialog_title, 2);
    sViewsWithIds.put(IdResources.dialog_text, 3);
  }
  // views
  private final ConstraintLayout mboundView0;

  /**
   * Starts all-ones so a pass is pending from construction. invalidateAll in the constructor then
   * leaves just bit 0x1.
   */
  private long mDirtyFlags = -1;

  public DialogBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root) {
    // The count of 4 covers the root plus the three views listed in sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private DialogBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root,
      final Object[] bindings) {
    // Slots are passed as 3, 2, 1 so they line up with the parent's parameter order of text,
    // title, icon.
    super(bindingComponent, root, 0
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        , (ImageView) bindings[1]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clears the tag the layout put on the root view after mapping.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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

  /**
   * Returns true for any variable id without storing anything, since the layout declares no
   * variables to set.
   */
  @Override
  public boolean setVariable(final int variableId, final Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
