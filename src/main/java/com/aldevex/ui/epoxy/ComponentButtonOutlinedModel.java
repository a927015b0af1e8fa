/*
 * Epoxy model that binds a ButtonItem, its item handlers and a lifecycle owner to the outlined
 * button layout. Each builder-interface setter delegates to a matching fluent method, which calls
 * onMutation before storing the value in the base class. addTo registers the model for debug
 * validation, and handlePreBind and handlePostBind check that its state has not changed since
 * then. equals and hashCode let Epoxy diff models by item, owner and adapter, plus which listeners
 * are present.
 */
package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.aldevex.LayoutResources;
import com.aldevex.ui.adapters.ItemHandlers;

public class ComponentButtonOutlinedModel extends ButtonModelBase implements com.airbnb.epoxy.GeneratedModel<com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder>, ButtonOutlinedModelBuilder {
  /**
   * Optional Epoxy lifecycle listeners; equals and hashCode look only at whether each is set, not
   * at which instance.
   */
  private OnModelBoundListener<ComponentButtonOutlinedModel, com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder> bindListener;
  private OnModelUnboundListener<ComponentButtonOutlinedModel, com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder> unbindListener;
  private OnModelVisibilityStateChangedListener<ComponentButtonOutlinedModel, com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder> visibilityStateListener;
  private OnModelVisibilityChangedListener<ComponentButtonOutlinedModel, com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder> visibilityListener;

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
  public void unbind(com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder holder) {
    super.unbind(holder);
    // The unbind listener is notified only after the base class has unbound the holder.
    if (unbindListener != null) {
      unbindListener.onModelUnbound(this, holder);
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
    // Base-class state is compared first; the checks below add the button item, lifecycle owner
    // and adapter.
    if (!super.equals(o)) {
      return false;
    }
    ComponentButtonOutlinedModel that = (ComponentButtonOutlinedModel) o;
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
    // Each listener adds only 1 or 0, matching equals, so models holding different listener
    // instances but equal data still hash alike.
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
  public void handlePostBind(com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    // The bind listener runs before validation, so a listener that changes the model is caught by
    // the check below.
    if (bindListener != null) {
      bindListener.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder view, com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    // Catches edits made between addTo and the start of binding.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public ButtonOutlinedModelBuilder setHandler(ButtonItem obj) {
    handler(obj);
    return this;
  }

  public ComponentButtonOutlinedModel listener(
      ItemHandlers<ButtonItem> handler) {
    // onMutation precedes the store, so the change is checked before the field is written.
    onMutation();
    super.setItemHandler(handler);
    return this;
  }

  @Override
  public ComponentButtonOutlinedModel id(long id) {
    super.id(id);
    return this;
  }

  public ComponentButtonOutlinedModel text(CharSequence text) {
    // The text only becomes the model id, through Epoxy's CharSequence id overload; no text value
    // is stored, and onMutation is not called here.
    super.id(text);
    return this;
  }

  @Override
  public void addTo(
      com.airbnb.epoxy.EpoxyController controller) {
    super.addTo(controller);
    // Debug validation is registered after the model is added, and the pre- and post-bind checks
    // rely on it.
    addWithDebugValidation(controller);
  }

  public ComponentButtonOutlinedModel lifecycleOwner(
      LifecycleOwner owner) {
    onMutation();
    super.setOwner(owner);
    return this;
  }

  public ComponentButtonOutlinedModel handler(ButtonItem obj) {
    onMutation();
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
  protected int getDefaultLayout() {
    // Layout used when no other layout is set on the model.
    return LayoutResources.component_button_outlined;
  }
}
