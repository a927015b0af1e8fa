// Stands in for Epoxy's DataBindingEpoxyModel (com.airbnb.android:epoxy-databinding), which the
// registry does not serve at the Epoxy version the app uses. Only what the app's code uses.
package com.airbnb.epoxy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import java.util.List;

/**
 * A model whose view is a data-binding layout: the view is inflated with its binding, and binding
 * the model sets the layout's variables and executes the bindings at once.
 */
public abstract class DataBindingEpoxyModel extends EpoxyModelWithHolder<DataBindingEpoxyModel.DataBindingHolder> {

  @Override
  public View buildView(@NonNull ViewGroup parent) {
    ViewDataBinding binding =
        DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), getViewType(), parent, false);
    View view = binding.getRoot();
    view.setTag(binding);
    return view;
  }

  @Override
  public void bind(@NonNull DataBindingHolder holder) {
    setDataBindingVariables(holder.dataBinding);
    holder.dataBinding.executePendingBindings();
  }

  @Override
  public void bind(@NonNull DataBindingHolder holder, @NonNull List<Object> payloads) {
    bind(holder);
  }

  @Override
  public void bind(@NonNull DataBindingHolder holder, @NonNull EpoxyModel<?> previouslyBoundModel) {
    // Every rebind sets all variables again. Epoxy's own model passes the previously bound model
    // to an overload of setDataBindingVariables, so that generated models can set only the values
    // that changed.
    bind(holder);
  }

  /** Sets this model's values on the binding's variables. */
  protected abstract void setDataBindingVariables(ViewDataBinding binding);

  @Override
  public void unbind(@NonNull DataBindingHolder holder) {
    holder.dataBinding.unbind();
  }

  @Override
  protected final DataBindingHolder createNewHolder(@NonNull ViewParent parent) {
    return new DataBindingHolder();
  }

  public static class DataBindingHolder extends EpoxyHolder {
    private ViewDataBinding dataBinding;

    public ViewDataBinding getDataBinding() {
      return dataBinding;
    }

    @Override
    protected void bindView(@NonNull View itemView) {
      dataBinding = (ViewDataBinding) itemView.getTag();
    }
  }
}
