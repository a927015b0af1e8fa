/*
 * Chainable setters for ComponentTextModel, taking a LiveData text source rather than a fixed
 * string.
 */
package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.aldevex.ui.adapters.ItemHandlers;

/**
 * Builder for {@link ComponentTextModel}.
 */
public interface ComponentTextModelBuilder {
  ComponentTextModelBuilder lifecycleOwner(LifecycleOwner lifecycleOwner);

  ComponentTextModelBuilder id(CharSequence text);

  ComponentTextModelBuilder handler(ItemHandlers<String> adapter);

  /**
   * The LiveData instance is stored as given, so later values posted to it reach the row without
   * rebuilding the model.
   */
  ComponentTextModelBuilder obj(LiveData<String> item);
}
