/*
 * Abstract binding that exposes one FrameLayout container, assigned once in the constructor.
 * InsetFrameBindingImpl builds on it.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ProgressFrameBinding extends ViewDataBinding {
  public final FrameLayout container;

  protected ProgressFrameBinding(final Object _bindingComponent, final View _root, final int _localFieldCount,
      final FrameLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
  }
}
