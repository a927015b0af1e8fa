/*
 * An abstract data binding base that exposes the sync dialog header's icon and title as public
 * fields. A concrete binding finds these views and passes them to the constructor, which hands the
 * binding component, root and field count on to ViewDataBinding.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base for the MLS update dialog header binding: its icon and title, found by id.
 */
public abstract class ContactsSyncHeaderBinding extends ViewDataBinding {
  public final ImageView contactsSyncIcon;
  public final TextView dialogTitle;

  protected ContactsSyncHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView contactsSyncIcon, TextView dialogTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contactsSyncIcon = contactsSyncIcon;
    this.dialogTitle = dialogTitle;
  }
}
