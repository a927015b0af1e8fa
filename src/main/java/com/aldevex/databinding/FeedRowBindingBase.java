/*
 * An abstract data binding base for the saved search row, exposing its chevron, delete icon, texts
 * and icon container as public fields. It declares no variables or setters. A concrete binding
 * finds the views and hands them to the constructor, which passes the binding component, root and
 * field count on to ViewDataBinding.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Base for the saved search row binding: the row's views, found by id.
 */
public abstract class FeedRowBindingBase extends ViewDataBinding {
  public final ImageView chevron;
  public final ImageView delete;
  public final TextView description;
  public final ImageView icon;
  public final FrameLayout iconContainer;
  public final TextView name;

  protected FeedRowBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView chevron, ImageView delete, TextView description, ImageView icon,
      FrameLayout iconContainer, TextView name) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chevron = chevron;
    this.delete = delete;
    this.description = description;
    this.icon = icon;
    this.iconContainer = iconContainer;
    this.name = name;
  }
}
