/*
 * Binding for a layout with a single FrameLayout container, exposed through ProgressFrameBinding.
 * It has no variables. On a full invalidate pass it sets edge-to-edge system UI flags on the
 * container and applies insets with applyInsets(container, false, true). Only invalidateAll sets
 * the 0x1 bit, so this work runs once per invalidate and not on later passes.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.aldevex.util.ktx.ViewInsetsKt;

public class InsetFrameBindingImpl extends ProgressFrameBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Starts all-ones so a pass is pending. The constructor's invalidateAll narrows it to 0x1.
   */
  private long mDirtyFlags = -1;

  public InsetFrameBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root) {
    // One slot holds the root container; no other views have ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private InsetFrameBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root,
      final Object[] bindings) {
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[0]
        );
    // Clears the layout tag on the container after mapping.
    this.container.setTag(null);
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
   * Returns true for any variable id without storing anything; no variables exist here.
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
    // Taking and clearing the flags under the lock means a concurrent invalidateAll schedules its
    // own pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
      dev.chrisbanes.insetter.Insetter.setEdgeToEdgeSystemUiFlags(this.container, true);
      ViewInsetsKt.applyInsets(this.container, false, true);
    }
  }
}
