package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.e0;
import com.airbnb.epoxy.h0;
import com.airbnb.epoxy.i0;
import com.airbnb.epoxy.j0;
import com.aldevex.LayoutResources;

/**
 * Epoxy model for the section header layout. Unlike the button model, it has no item listener and
 * no adapter in equals.
 */
public class ComponentSectionHeaderModel extends HeaderItemModel implements com.airbnb.epoxy.v<com.airbnb.epoxy.h_2.a>, SectionHeaderModelBuilder {
  private e0<ComponentSectionHeaderModel, com.airbnb.epoxy.h_2.a> bindListener;
  private h0<ComponentSectionHeaderModel, com.airbnb.epoxy.h_2.a> unbindListener;
  private j0<ComponentSectionHeaderModel, com.airbnb.epoxy.h_2.a> visibilityStateListener;
  private i0<ComponentSectionHeaderModel, com.airbnb.epoxy.h_2.a> visibilityListener;

  @Override
  public com.airbnb.epoxy.s C(long id) {
    // Delegates to id(long), so a call through the base type still sets the id and returns this
    // model.
    id(id);
    return this;
  }

  @Override
  public SectionHeaderModelBuilder setLifecycleOwner(LifecycleOwner owner) {
    lifecycleOwner(owner);
    return this;
  }

  @Override
  public SectionHeaderModelBuilder setText(CharSequence text) {
    text(text);
    return this;
  }

  @Override
  public void M(com.airbnb.epoxy.h_2.a holder) {
    // The unbind listener gets the holder only after the base class has handled it.
    super.M(holder);
    if (unbindListener != null) {
      unbindListener.a(this, holder);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ComponentSectionHeaderModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ComponentSectionHeaderModel that = (ComponentSectionHeaderModel) o;
    // Listeners count only by presence, not identity. Two models with different non-null listeners
    // of the same kind compare equal.
    if ((bindListener == null) != (that.bindListener == null)) {
      return false;
    }
    if ((unbindListener == null) != (that.unbindListener == null)) {
      return false;
    }
    if ((visibilityStateListener == null) != (that.visibilityStateListener == null)) {
      return false;
    }
    if ((visibilityListener == null) != (that.visibilityListener == null)) {
      return false;
    }
    // The header item and owner take part in equals, so replacing either makes the model unequal
    // to its previous copy.
    if (getHeaderItem() != null ? !getHeaderItem().equals(that.getHeaderItem()) : that.getHeaderItem() != null) {
      return false;
    }
    if (getLifecycleOwner() != null ? !getLifecycleOwner().equals(that.getLifecycleOwner()) : that.getLifecycleOwner() != null) {
      return false;
    }
    return true;
  }

  @Override
  public SectionHeaderModelBuilder setHandler(HeaderItem item) {
    handler(item);
    return this;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Listeners add only 1 or 0, keeping hashCode consistent with the presence-only comparison in
    // equals.
    result = 31 * result + (bindListener != null ? 1 : 0);
    result = 31 * result + (unbindListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateListener != null ? 1 : 0);
    result = 31 * result + (visibilityListener != null ? 1 : 0);
    result = 31 * result + (getHeaderItem() != null ? getHeaderItem().hashCode() : 0);
    result = 31 * result + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0);
    return result;
  }

  @Override
  public void g(com.airbnb.epoxy.h_2.a holder, int position) {
    if (bindListener != null) {
      bindListener.a(this, holder, position);
    }
    N("The model was changed during the bind call.", position);
  }

  @Override
  public void l(com.airbnb.epoxy.u view, com.airbnb.epoxy.h_2.a holder, int position) {
    N("The model was changed between being added to the controller and being bound.", position);
  }

  public ComponentSectionHeaderModel id(long id) {
    super.C(id);
    return this;
  }

  public ComponentSectionHeaderModel text(CharSequence text) {
    super.D(text);
    return this;
  }

  public ComponentSectionHeaderModel lifecycleOwner(
      LifecycleOwner owner) {
    H();
    super.setOwner(owner);
    return this;
  }

  public ComponentSectionHeaderModel handler(HeaderItem item) {
    H();
    super.setHeaderItem(item);
    return this;
  }

  @Override
  public void p(
      com.airbnb.epoxy.n controller) {
    super.p(controller);
    q(controller);
  }

  @Override
  public String toString() {
    return "ComponentSectionHeaderModel_{"
        + "obj=" + getHeaderItem()
        + ", lifecycleOwner=" + getLifecycleOwner()
        + "}"
        + super.toString();
  }

  @Override
  protected int v() {
    return LayoutResources.component_section_header;
  }
}
