/*
 * Abstract base that exposes the single image view and the IconItem model field; subclasses
 * implement setModel to store the model and schedule a rebind.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.aldevex.ui.epoxy.IconItem;

public abstract class ItemImageBinding extends ViewDataBinding {
  public final ImageView image;

  protected IconItem mModel;

  protected ItemImageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
  }

  public abstract void setModel(IconItem model);
}
