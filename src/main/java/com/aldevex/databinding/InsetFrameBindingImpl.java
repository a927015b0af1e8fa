package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.aldevex.util.ktx.ViewInsetsKt;

/**
 * Same as FrameLayoutBindingImpl but typed as ProgressFrameBinding; the root frame is the only
 * bound view.
 */
public class InsetFrameBindingImpl extends ProgressFrameBinding {
  private static final ViewDataBinding.g_2 sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  private long mDirtyFlags = -1;

  public InsetFrameBindingImpl(final androidx.databinding.f_2 bindingComponent, final View root) {
    this(bindingComponent, root, ViewDataBinding.z(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private InsetFrameBindingImpl(final androidx.databinding.f_2 bindingComponent, final View root,
      final Object[] bindings) {
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[0]
        );
    this.container.setTag(null);
    J(root);
    // Called last, after the tag is cleared and the root is set, so the first pass sees a finished
    // binding.
    w();
  }

  @Override
  public void w() {
    synchronized(this) {
            mDirtyFlags = 0x1L;
    }
    // The insets bit is set only here, so insets are applied once per full pass.
    E();
  }

  @Override
  public boolean u() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean L(final int variableId, final Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean A(final int localFieldId, final Object object, final int fieldId) {
    return false;
  }

  @Override
  protected void k() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Read and cleared under the lock, so a change made during the apply waits for the next
      // pass.
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
      dev.chrisbanes.insetter.c.b(this.container, true);
      ViewInsetsKt.applyInsets(this.container, false, true);
    }
  }
}
