/*
 * Abstract binding for a dialog layout. Its constructor accepts title, text and icon views but
 * keeps no reference to them, so only base binding state is set up.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class DialogBinding extends ViewDataBinding {
  protected DialogBinding(final Object _bindingComponent, final View _root, final int _localFieldCount,
      final TextView dialogText, final TextView dialogTitle, final ImageView icon) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
