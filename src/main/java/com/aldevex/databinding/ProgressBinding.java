/*
 * Abstract binding for a progress layout. It exposes the ProgressBar and holds a LiveData<Boolean>
 * loading variable that subclasses set through setLoading.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

public abstract class ProgressBinding extends ViewDataBinding {
  public final ProgressBar progressBar;

  protected LiveData<Boolean> mLoading;

  protected ProgressBinding(final Object _bindingComponent, final View _root, final int _localFieldCount,
      final ProgressBar progressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
  }

  public abstract void setLoading(LiveData<Boolean> loading);
}
