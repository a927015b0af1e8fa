/*
 * Wraps a TextCountItem, its item handlers and a lifecycle owner into an Epoxy model that inflates
 * component_text_count. Each chained setter calls onMutation before it writes through to
 * ItemBindingModel, so a model that is already in a controller is not changed silently. addTo
 * records the model's state when it is inserted, and handlePreBind and handlePostBind check that
 * state around binding. equals and hashCode cover the item, the owner, the handlers and whether
 * each listener is present, which is what Epoxy diffing uses to decide whether a row is rebound.
 */
package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;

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
 * Epoxy model bound to the component_text_count layout.
 */
public class ComponentTextCountModel extends ItemBindingModel
    implements GeneratedModel<DataBindingHolder>, ListItemModelBuilder {
  /**
   * If set, it is called from handlePostBind with the holder and the adapter position, before the
   * post-bind state check runs.
   */
  private OnModelBoundListener<ComponentTextCountModel, DataBindingHolder> boundListener;

  private OnModelUnboundListener<ComponentTextCountModel, DataBindingHolder> unboundListener;

  private OnModelVisibilityStateChangedListener<ComponentTextCountModel, DataBindingHolder> visibilityStateChangedListener;

  private OnModelVisibilityChangedListener<ComponentTextCountModel, DataBindingHolder> visibilityChangedListener;

  @Override
  public void unbind(DataBindingHolder holder) {
    super.unbind(holder);
    if (unboundListener != null) {
      unboundListener.onModelUnbound(this, holder);
    }
  }

  @Override
  public ComponentTextCountModel lifecycleOwner(LifecycleOwner lifecycleOwner) {
    // onMutation runs before the write, so a rejected change leaves the stored owner as it was;
    // with the order swapped, state would change before the error.
    onMutation();
    super.setLifecycleOwner(lifecycleOwner);
    return this;
  }

  @Override
  public ComponentTextCountModel handler(ItemHandlers<TextCountItem> adapter) {
    onMutation();
    super.setAdapter(adapter);
    return this;
  }

  @Override
  public ComponentTextCountModel obj(TextCountItem item) {
    onMutation();
    super.setItem(item);
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    return LayoutResources.component_text_count;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ComponentTextCountModel)) return false;
    if (!super.equals(o)) return false;
    ComponentTextCountModel that = (ComponentTextCountModel) o;
    // The four listener checks compare only null against non-null, so replacing one listener with
    // another keeps the two models equal and does not by itself force a rebind.
    if ((this.boundListener == null) != (that.boundListener == null))
      return false;
    if ((unboundListener == null) != (that.unboundListener == null)) return false;
    if ((visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null))
      return false;
    if ((visibilityChangedListener == null) != (that.visibilityChangedListener == null))
      return false;
    if (getItem() != null ? !getItem().equals(that.getItem()) : that.getItem() != null)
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
    // Each listener adds 1 if present and 0 if not. With a super hash h and every other term 0,
    // the seven steps give h × 31^7, and int arithmetic wraps on overflow.
    int result = super.hashCode();
    result = 31 * result + (boundListener != null ? 1 : 0);
    result = 31 * result + (unboundListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateChangedListener != null ? 1 : 0);
    result = 31 * result + (visibilityChangedListener != null ? 1 : 0);
    result = 31 * result + (getItem() != null ? getItem().hashCode() : 0);
    result = 31 * result + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0);
    result = 31 * result + (getAdapter() != null ? getAdapter().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ComponentTextCountModel_{"
        + "obj=" + getItem()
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
    // This check runs after the listener, so a change made during binding, including one made by
    // the listener, is reported with this position.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder object, DataBindingHolder holder, int position) {
    validateStateHasNotChangedSinceAdded(
        "The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void addTo(EpoxyController controller) {
    // The base addTo puts the model into the controller first; addWithDebugValidation then records
    // that controller and the current state for both bind checks.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public ComponentTextCountModel id(long id) {
    super.id(id);
    return this;
  }
}
