/*
 * Chainable builder contract for an outlined button model; each setter returns the builder so
 * calls can be strung together.
 */
package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;

import com.aldevex.ui.adapters.ItemHandlers;

public interface ButtonOutlinedModelBuilder {
  ButtonOutlinedModelBuilder setLifecycleOwner(LifecycleOwner owner);

  ButtonOutlinedModelBuilder setText(CharSequence text);

  ButtonOutlinedModelBuilder setListener(ItemHandlers<ButtonItem> handler);

  ButtonOutlinedModelBuilder setHandler(ButtonItem obj);
}
