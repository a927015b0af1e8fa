/*
 * Abstract base that only holds an ItemHandlers for ButtonItem and a ButtonItem for subclasses to
 * bind; it has no views or setters of its own.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.aldevex.ui.adapters.ItemHandlers;
import com.aldevex.ui.epoxy.ButtonItem;

public abstract class EpoxyAdapterBinding extends ViewDataBinding {

  protected ItemHandlers<ButtonItem> adapterField;

  protected ButtonItem itemField;

  protected EpoxyAdapterBinding(@Nullable Object _bindingComponent, @NonNull View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

}
