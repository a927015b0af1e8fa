/*
 * Chainable builder contract setting a section header's lifecycle owner, text and HeaderItem.
 */
package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;

public interface SectionHeaderModelBuilder {
  SectionHeaderModelBuilder setLifecycleOwner(LifecycleOwner owner);

  SectionHeaderModelBuilder setText(CharSequence text);

  SectionHeaderModelBuilder setHandler(HeaderItem item);
}
