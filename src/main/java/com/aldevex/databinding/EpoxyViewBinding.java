/*
 * Abstract base storing a HeaderItem for subclasses; EpoxyLabelBinding writes it in setItemModel
 * and reads it in executeBindings.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.aldevex.ui.epoxy.HeaderItem;

public abstract class EpoxyViewBinding extends ViewDataBinding {

  protected HeaderItem viewModel;

  protected EpoxyViewBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

}
