/*
 * Abstract base for the contacts-sync dialog binding, with static factories that inflate its
 * layout. The constructor hands only the component, root and field count to ViewDataBinding; the
 * four views it receives are not stored here.
 */
package com.aldevex.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.aldevex.LayoutResources;

public abstract class DialogContactsSyncBinding extends ViewDataBinding {

  protected DialogContactsSyncBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView badgeNew, ImageView contactsSyncIcon, TextView dialogText, TextView dialogTitle) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public static DialogContactsSyncBinding inflate(LayoutInflater inflater) {
    // Uses the default binding component, so callers need none of their own.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogContactsSyncBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root to a
    // view tree.
    return ((DialogContactsSyncBinding)ViewDataBinding.inflateInternal(inflater, LayoutResources.dialog_contacts_sync, null, false, component));
  }
}
