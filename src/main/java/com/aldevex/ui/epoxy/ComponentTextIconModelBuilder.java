/*
 * Chainable setters for ComponentTextIconModel covering the owner, the handlers, the item and both
 * forms of id.
 */
package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;

import com.aldevex.ui.adapters.ItemHandlers;

/**
 * Builder for {@link ComponentTextIconModel}.
 */
public interface ComponentTextIconModelBuilder {
  ComponentTextIconModelBuilder lifecycleOwner(LifecycleOwner lifecycleOwner);

  ComponentTextIconModelBuilder id(CharSequence text);

  ComponentTextIconModelBuilder handler(ItemHandlers<TextIconItem> adapter);

  /**
   * The numeric overload sits beside id(CharSequence), so callers can key rows by a number or by
   * text.
   */
  ComponentTextIconModelBuilder id(long id);

  ComponentTextIconModelBuilder obj(TextIconItem item);
}
