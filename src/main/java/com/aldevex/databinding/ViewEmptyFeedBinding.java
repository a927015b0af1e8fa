/*
 * A binding for the empty feed view with no variables. It only maps the add button and the root,
 * and its dirty flag exists to meet the ViewDataBinding contract.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Binding of the empty activity feed (view_empty_feed): no expressions; the add button is found by
 * id.
 */
public class ViewEmptyFeedBinding extends ViewDataBinding {

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The add button has an id but no binding tag, so mapBindings finds it through this table and
    // puts it in slot 1; slot 0 is the root.
    sViewsWithIds.put(com.aldevex.R.id.add_button, 1);
  }

  public final MaterialButton addButton;

  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public ViewEmptyFeedBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private ViewEmptyFeedBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.addButton = (MaterialButton) bindings[1];
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // No variables are declared, so every id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // There is nothing to bind, so clearing the flag only makes hasPendingBindings report false.
      mDirtyFlags = 0;
    }
  }
}
