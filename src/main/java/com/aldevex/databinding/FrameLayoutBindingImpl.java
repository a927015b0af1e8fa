package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.aldevex.util.ktx.ViewInsetsKt;

public class FrameLayoutBindingImpl extends FrameLayoutBinding {
  /**
   * No included layouts and no id-mapped views; the root is the only bound view.
   */
  private static final ViewDataBinding.g_2 sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Starts all-ones so the first pass counts as dirty. The constructor then calls w(), which
   * leaves only bit 0x1.
   */
  private long mDirtyFlags = -1;

  public FrameLayoutBindingImpl(final androidx.databinding.f_2 bindingComponent, final View root) {
    this(bindingComponent, root, ViewDataBinding.z(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private FrameLayoutBindingImpl(final androidx.databinding.f_2 bindingComponent, final View root,
      final Object[] bindings) {
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[0]
        );
    this.container.setTag(null);
    J(root);
    w();
  }

  @Override
  public void w() {
    synchronized(this) {
            mDirtyFlags = 0x1L;
    }
    // The insets bit is set only here, so the insets in k() are applied once per full pass and not
    // on each later change.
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
      // Flags are read and cleared together under the lock, so a change made during the apply sets
      // a fresh bit for the next pass.
      mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0x1L) != 0) {
      dev.chrisbanes.insetter.c.b(this.container, true);
      ViewInsetsKt.applyInsets(this.container, false, true);
    }
  }
}
