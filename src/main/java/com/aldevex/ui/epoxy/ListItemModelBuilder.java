/*
 * Chainable builder contract for a list row model carrying a TextCountItem, its handlers, a
 * lifecycle owner and an id.
 */
package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;

import com.aldevex.ui.adapters.ItemHandlers;

public interface ListItemModelBuilder {
  ListItemModelBuilder lifecycleOwner(LifecycleOwner owner);

  ListItemModelBuilder handler(ItemHandlers<TextCountItem> handler);

  ListItemModelBuilder id(long id);

  ListItemModelBuilder obj(TextCountItem handler);
}
