package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;

import com.aldevex.ui.adapters.ItemHandlers;

/**
 * Fluent setters for the list item model, including an explicit id; each returns the builder.
 */
public interface ListItemModelBuilder {
  ListItemModelBuilder setLifecycleOwner(LifecycleOwner owner);

  ListItemModelBuilder setListener(ItemHandlers<TextCountItem> handler);

  ListItemModelBuilder setId(long id);

  ListItemModelBuilder setHandler(TextCountItem handler);
}
