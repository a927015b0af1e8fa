package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.e0;
import com.airbnb.epoxy.h0;
import com.airbnb.epoxy.i0;
import com.airbnb.epoxy.j0;
import com.aldevex.LayoutResources;
import com.aldevex.ui.adapters.ItemHandlers;

/**
 * Epoxy model for the outlined button layout. The builder setters forward to the typed setters
 * further down, which return this class.
 */
public class ComponentButtonOutlinedModel extends ButtonModelBase implements com.airbnb.epoxy.v<com.airbnb.epoxy.h_2.a>, ButtonOutlinedModelBuilder {
  private e0<ComponentButtonOutlinedModel, com.airbnb.epoxy.h_2.a> bindListener;
  private h0<ComponentButtonOutlinedModel, com.airbnb.epoxy.h_2.a> unbindListener;
  private j0<ComponentButtonOutlinedModel, com.airbnb.epoxy.h_2.a> visibilityStateListener;
  private i0<ComponentButtonOutlinedModel, com.airbnb.epoxy.h_2.a> visibilityListener;

  /**
   * Delegates to id(long), so a call through the base type still sets the id and returns this
   * model.
   */
  @Override
  public com.airbnb.epoxy.s C(long id) {
    id(id);
    return this;
  }

  @Override
  public ButtonOutlinedModelBuilder setLifecycleOwner(LifecycleOwner owner) {
    lifecycleOwner(owner);
    return this;
  }

  @Override
  public ButtonOutlinedModelBuilder setText(CharSequence text) {
    text(text);
    return this;
  }

  @Override
  public ButtonOutlinedModelBuilder setListener(ItemHandlers<ButtonItem> handler) {
    listener(handler);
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
    if (!(o instanceof ComponentButtonOutlinedModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ComponentButtonOutlinedModel that = (ComponentButtonOutlinedModel) o;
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
    // The button item, owner and adapter take part in equals, so replacing any of them makes the
    // model unequal to its previous copy.
    if (getButtonItem() != null ? !getButtonItem().equals(that.getButtonItem()) : that.getButtonItem() != null) {
      return false;
    }
    if (getLifecycleOwner() != null ? !getLifecycleOwner().equals(that.getLifecycleOwner()) : that.getLifecycleOwner() != null) {
      return false;
    }
    if (getAdapter() != null ? !getAdapter().equals(that.getAdapter()) : that.getAdapter() != null) {
      return false;
    }
    return true;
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
    result = 31 * result + (getButtonItem() != null ? getButtonItem().hashCode() : 0);
    result = 31 * result + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0);
    result = 31 * result + (getAdapter() != null ? getAdapter().hashCode() : 0);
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

  @Override
  public ButtonOutlinedModelBuilder setHandler(ButtonItem obj) {
    handler(obj);
    return this;
  }

  public ComponentButtonOutlinedModel listener(
      ItemHandlers<ButtonItem> handler) {
    H();
    super.setItemHandler(handler);
    return this;
  }

  public ComponentButtonOutlinedModel id(long id) {
    super.C(id);
    return this;
  }

  public ComponentButtonOutlinedModel text(CharSequence text) {
    super.D(text);
    return this;
  }

  @Override
  public void p(
      com.airbnb.epoxy.n controller) {
    super.p(controller);
    q(controller);
  }

  public ComponentButtonOutlinedModel lifecycleOwner(
      LifecycleOwner owner) {
    H();
    super.setOwner(owner);
    return this;
  }

  public ComponentButtonOutlinedModel handler(ButtonItem obj) {
    H();
    super.setButtonItem(obj);
    return this;
  }

  @Override
  public String toString() {
    return "ComponentButtonOutlinedModel_{"
        + "obj=" + getButtonItem()
        + ", lifecycleOwner=" + getLifecycleOwner()
        + ", handler=" + getAdapter()
        + "}"
        + super.toString();
  }

  @Override
  protected int v() {
    return LayoutResources.component_button_outlined;
  }
}
