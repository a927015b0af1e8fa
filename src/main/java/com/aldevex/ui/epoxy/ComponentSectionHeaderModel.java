/*
 * Epoxy model that binds a HeaderItem and a lifecycle owner to the section header layout. The
 * builder-interface setters delegate to fluent methods, and the owner and item setters call
 * onMutation before writing to the base class. addTo registers debug validation, which the pre-
 * and post-bind checks read. equals and hashCode cover the header item, the owner and which
 * listeners are present, with no adapter involved.
 */
package com.aldevex.ui.epoxy;

import androidx.lifecycle.LifecycleOwner;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.aldevex.LayoutResources;

public class ComponentSectionHeaderModel extends HeaderItemModel implements com.airbnb.epoxy.GeneratedModel<com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder>, SectionHeaderModelBuilder {
  /**
   * Optional Epoxy lifecycle listeners; only their presence counts in equals and hashCode.
   */
  private OnModelBoundListener<ComponentSectionHeaderModel, com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder> bindListener;
  private OnModelUnboundListener<ComponentSectionHeaderModel, com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder> unbindListener;
  private OnModelVisibilityStateChangedListener<ComponentSectionHeaderModel, com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder> visibilityStateListener;
  private OnModelVisibilityChangedListener<ComponentSectionHeaderModel, com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder> visibilityListener;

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
  public void unbind(com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder holder) {
    super.unbind(holder);
    // Notified only after the base class has unbound the holder.
    if (unbindListener != null) {
      unbindListener.onModelUnbound(this, holder);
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
    // Base-class state is compared first, then the header item and owner below.
    if (!super.equals(o)) {
      return false;
    }
    ComponentSectionHeaderModel that = (ComponentSectionHeaderModel) o;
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
    // Listeners count as 1 or 0, consistent with equals.
    result = 31 * result + (bindListener != null ? 1 : 0);
    result = 31 * result + (unbindListener != null ? 1 : 0);
    result = 31 * result + (visibilityStateListener != null ? 1 : 0);
    result = 31 * result + (visibilityListener != null ? 1 : 0);
    result = 31 * result + (getHeaderItem() != null ? getHeaderItem().hashCode() : 0);
    result = 31 * result + (getLifecycleOwner() != null ? getLifecycleOwner().hashCode() : 0);
    return result;
  }

  @Override
  public void handlePostBind(com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    if (bindListener != null) {
      // Runs before validation, so a listener that mutates the model fails the check that follows.
      bindListener.onModelBound(this, holder, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder view, com.airbnb.epoxy.DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    // Detects edits made between addTo and binding.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public ComponentSectionHeaderModel id(long id) {
    super.id(id);
    return this;
  }

  public ComponentSectionHeaderModel text(CharSequence text) {
    // The text serves only as the model id; no text is stored and onMutation is not called.
    super.id(text);
    return this;
  }

  public ComponentSectionHeaderModel lifecycleOwner(
      LifecycleOwner owner) {
    // onMutation runs before the owner is written, so the change is checked first.
    onMutation();
    super.setOwner(owner);
    return this;
  }

  public ComponentSectionHeaderModel handler(HeaderItem item) {
    onMutation();
    super.setHeaderItem(item);
    return this;
  }

  @Override
  public void addTo(
      com.airbnb.epoxy.EpoxyController controller) {
    super.addTo(controller);
    // Registers debug validation, which the bind-time checks depend on.
    addWithDebugValidation(controller);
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
  protected int getDefaultLayout() {
    // Layout used when no other layout is set on the model.
    return LayoutResources.component_section_header;
  }
}
