/*
 * Binds a LiveData<String> text, string item handlers and a lifecycle owner to component_text
 * through an Epoxy model built on LiveTextModel. obj stores the LiveData with setText, and all
 * three data setters call onMutation first. addTo captures the state at insertion, and the bind
 * hooks check it before binding and after the bound listener runs. equals and hashCode use the
 * LiveData object, the owner, the handlers and whether each listener is present.
 */
package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.aldevex.LayoutResources;
import com.aldevex.ui.adapters.ItemHandlers;

/**
 * Epoxy model bound to the component_text layout.
 */
public class ComponentTextModel extends LiveTextModel
    implements GeneratedModel<DataBindingHolder>, ComponentTextModelBuilder {
  /**
   * If set, it receives the holder and position in handlePostBind.
   */
  private OnModelBoundListener<ComponentTextModel, DataBindingHolder> boundListener;

  private OnModelUnboundListener<ComponentTextModel, DataBindingHolder> unboundListener;

  private OnModelVisibilityStateChangedListener<ComponentTextModel, DataBindingHolder> visibilityStateChangedListener;

  private OnModelVisibilityChangedListener<ComponentTextModel, DataBindingHolder> visibilityChangedListener;

  @Override
  public void unbind(DataBindingHolder holder) {
    // The base unbind runs before the unbound listener is told.
    super.unbind(holder);
    if (unboundListener != null) {
      unboundListener.onModelUnbound(this, holder);
    }
  }

  @Override
  public ComponentTextModel lifecycleOwner(LifecycleOwner lifecycleOwner) {
    // onMutation comes before the write, so a disallowed change never reaches the stored owner.
    onMutation();
    super.setLifecycleOwner(lifecycleOwner);
    return this;
  }

  @Override
  public ComponentTextModel id(CharSequence text) {
    super.id(text);
    return this;
  }

  @Override
  public ComponentTextModel handler(ItemHandlers<String> adapter) {
    onMutation();
    super.setAdapter(adapter);
    return this;
  }

  @Override
  public ComponentTextModel obj(LiveData<String> item) {
    onMutation();
    super.setText(item);
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    return LayoutResources.component_text;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ComponentTextModel)) return false;
    if (!super.equals(o)) return false;
    ComponentTextModel that = (ComponentTextModel) o;
    if ((boundListener == null) != (that.boundListener == null))
      return false;
    if ((unboundListener == null) != (that.unboundListener == null)) return false;
    if ((visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null))
      return false;
    if ((visibilityChangedListener == null) != (that.visibilityChangedListener == null))
      return false;
    // LiveData does not override equals, so this compares identity: two LiveData objects holding
    // the same string still make the models unequal and lead to a rebind.
    if (getText() != null ? !getText().equals(that.getText()) : that.getText() != null)
      return false;
    if (getLifecycleOwner() != null
        ? !getLifecycleOwner().equals(that.getLifecycleOwner())
        : that.getLifecycleOwner() != null) return false;
    if (getAdapter() != null ? !getAdapter().equals(that.getAdapter()) : that.getAdapter() != null)
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Each listener adds 1 or 0, and getText contributes the LiveData identity hash, so a new
    // LiveData object almost always changes the result.
    int result = super.hashCode();
    result = 31 * result + (boundListener != null ? 1 : 0);
    result = 31 * result + (unboundListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
    result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
    result = 31 * result + (getText() != null ? getText().hashCode() : 0);
    result = 31 * result + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0);
    result = 31 * result + (getAdapter() != null ? getAdapter().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ComponentTextModel_{"
        + "obj=" + getText()
        + ", lifecycleOwner=" + getLifecycleOwner()
        + ", handler=" + getAdapter()
        + "}"
        + super.toString();
  }

  @Override
  public void handlePostBind(DataBindingHolder holder, int position) {
    if (boundListener != null) {
      boundListener.onModelBound(this, holder, position);
    }
    // Placed after the listener, so changes made while binding, including by the listener, are
    // caught at this position.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder object, DataBindingHolder holder, int position) {
    // This relies on addTo having recorded the state; it reports any change made between add and
    // bind.
    validateStateHasNotChangedSinceAdded(
        "The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void addTo(EpoxyController controller) {
    // Insertion comes first, and then the debug validation records the controller and state that
    // the bind checks use.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public ComponentTextModel id(long id) {
    // This only narrows the return type; the id is not guarded by onMutation here.
    super.id(id);
    return this;
  }
}
