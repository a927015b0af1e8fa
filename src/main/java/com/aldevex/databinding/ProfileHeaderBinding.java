/*
 * Abstract ViewDataBinding base for a profile header layout; its constructor receives the avatar,
 * badge, title, name, call-to-action frame and subtitle views, and hands the component, root and
 * observable-field count to the parent.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ProfileHeaderBinding extends ViewDataBinding {

  protected ProfileHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
    , ImageView avatar
    , ImageView ctaBadge
    , TextView ctaTitle
    , ImageView name
    , FrameLayout cta
    , TextView subtitle
  ) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
