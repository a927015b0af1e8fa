/*
 * Chainable setters for ComponentTextEditOutlinedBoxModel, each returning the builder so that
 * calls can be strung together.
 */
package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;

/**
 * Builder for {@link ComponentTextEditOutlinedBoxModel}.
 */
public interface ComponentTextEditOutlinedBoxModelBuilder {
  ComponentTextEditOutlinedBoxModelBuilder lifecycleOwner(LifecycleOwner lifecycleOwner);

  /**
   * There is no long overload here; this interface only offers an id taken from text.
   */
  ComponentTextEditOutlinedBoxModelBuilder id(CharSequence text);

  ComponentTextEditOutlinedBoxModelBuilder obj(TextEditItem item);
}
