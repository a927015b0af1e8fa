/*
 * Binds a HeaderItem to a container and a label: the item's visibility LiveData drives the
 * container through a transition adapter, and its text LiveData sets the label. setItemModel marks
 * bit 0x4, LiveData changes mark 0x1 or 0x2, and invalidateAll marks 0x8. executeBindings uses
 * masks built from those bits to redo only the affected part.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.aldevex.BR;
import com.aldevex.ui.DataBindingAdapters;
import com.aldevex.ui.epoxy.HeaderItem;

public class EpoxyLabelBinding extends EpoxyViewBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    // No includes and no id-only views, so mapBindings fills just the two tagged slots.
    sIncludes = null;
    sViewsWithIds = null;
  }

  private final LinearLayout container;
  private final TextView label;
  /**
   * Bits: 0x1 visibility LiveData, 0x2 text LiveData, 0x4 item set, 0x8 full refresh.
   */
  private long mDirtyFlags = -1;

  public EpoxyLabelBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private boolean onLabelChanged(LiveData<String> Label, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onCountChanged(LiveData<Integer> Count, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  /**
   * Slot 0 is the visibility LiveData and slot 1 the text LiveData, matching the
   * updateLiveDataRegistration calls in executeBindings.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onCountChanged((LiveData<Integer>) object, fieldId);
      case 1:
        return onLabelChanged((LiveData<String>) object, fieldId);
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean handled = true;
    if (BR.item == variableId) {
      setItemModel((HeaderItem) variable);
    } else {
      handled = false;
    }
    return handled;
  }

  /**
   * Stored in the inherited viewModel field; 0x4 appears in both masks, so a new item refreshes
   * both visibility and text.
   */
  public void setItemModel(@Nullable HeaderItem item) {
    this.viewModel = item;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    HeaderItem viewModel = this.viewModel;
    androidx.lifecycle.LiveData<java.lang.Integer> count = null;
    androidx.lifecycle.LiveData<java.lang.String> label = null;
    Integer countGetValue = null;
    String labelAndLabelGetValue = null;
    int countViewVisibilityGoneJavaLangObjectNull = 0;


    if ((dirtyFlags & 0xfL) != 0) {



      // 0xd = 0x8|0x4|0x1: a full refresh, a new item or a visibility change. Example: a
      // visibility change sets only 0x1, so this group runs and the text group (0xe) is skipped.
      if ((dirtyFlags & 0xdL) != 0) {

            if (viewModel != null) {
              // read viewModel.getVisibility()
              count = viewModel.getVisibility();
            }
            // Passes null when there is no item, so slot 0 stops observing the previous item's
            // LiveData.
            updateLiveDataRegistration(0, count);


            if (count != null) {
              // read viewModel.getVisibility().getValue()
              countGetValue = count.getValue();
            }
        // read ViewDataBinding.safeUnbox(viewModel.getVisibility().getValue())
        countViewVisibilityGoneJavaLangObjectNull = ViewDataBinding.safeUnbox(countGetValue);
      }
      if ((dirtyFlags & 0xeL) != 0) {

            if (viewModel != null) {
              // read viewModel.getText()
              label = viewModel.getText();
            }
            updateLiveDataRegistration(1, label);


            // With no item or no value the label receives null text.
            if (label != null) {
              // read viewModel.getText().getValue()
              labelAndLabelGetValue = label.getValue();
            }
      }
    }
    if ((dirtyFlags & 0xdL) != 0) {
      DataBindingAdapters.setVisibilityWithTransition(this.container,
          countViewVisibilityGoneJavaLangObjectNull, false);
    }
    if ((dirtyFlags & 0xeL) != 0) {
      TextViewBindingAdapter.setText(this.label, labelAndLabelGetValue);
    }
  }

  /**
   * @return true if the binding has pending updates that might change the data.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  /**
   * Marks all expressions as dirty and requests a rebind.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x8 lies in both masks, so the next pass redoes visibility and text.
      mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  private EpoxyLabelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 2
        );
    this.container = (android.widget.LinearLayout) bindings[0];
    this.container.setTag(null);
    this.label = (android.widget.TextView) bindings[1];
    this.label.setTag(null);
    setRootTag(root);
    // Ensures the first pass binds both views even before an item is set.
    invalidateAll();
  }

}
