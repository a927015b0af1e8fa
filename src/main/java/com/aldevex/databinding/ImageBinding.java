/*
 * Abstract binding for an image layout. It exposes the ImageView and holds the ImagePageItem model
 * in mModel for subclasses to read when binding.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.aldevex.ui.ImagePageItem;

public abstract class ImageBinding extends ViewDataBinding {
  public final ImageView image;

  protected ImagePageItem mModel;

  protected ImageBinding(final Object _bindingComponent, final View _root, final int _localFieldCount,
      final ImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.image = image;
  }
}
