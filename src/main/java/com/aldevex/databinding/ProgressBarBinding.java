/*
 * Shows or hides a progress bar from a LiveData<Boolean>. setLoading registers the LiveData in
 * local slot 0 and marks bit 0x1; later changes to its value mark the same bit, and invalidateAll
 * marks 0x2. executeBindings turns the current value into VISIBLE or GONE and applies it through a
 * transition adapter.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.aldevex.BR;
import com.aldevex.ui.DataBindingAdapters;

public class ProgressBarBinding extends ProgressBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  private final FrameLayout container;
  /**
   * Bits: 0x1 loading source or value changed, 0x2 full refresh; the mask 0x3 covers both.
   */
  private long mDirtyFlags = -1;

  public ProgressBarBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  /**
   * Only a whole-object change (BR._all) marks the binding dirty.
   */
  private boolean onLoadingChanged(LiveData<Boolean> Loading, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onLoadingChanged((LiveData<Boolean>) object, fieldId);
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean handled = true;
    // Only BR.loading is accepted, and the variable is cast unchecked to LiveData<Boolean>.
    if (BR.loading == variableId) {
      setLoading((LiveData<Boolean>) variable);
    } else {
      handled = false;
    }
    return handled;
  }

  @Override
  public void setLoading(@Nullable LiveData<Boolean> Loading) {
    // Registering first makes slot 0 observe the new LiveData in place of the old one; passing
    // null leaves nothing observed.
    updateLiveDataRegistration(0, Loading);
    this.mLoading = Loading;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.loading);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Read from the inherited mLoading field, the same object registered in slot 0.
    LiveData<Boolean> loading = this.mLoading;
    int loadingVisibility = 0;
    Boolean loadingGetValue = null;

    if ((dirtyFlags & 0x3L) != 0) {

        if (loading != null) {
          // read loading.getValue()
          loadingGetValue = loading.getValue();
        }
        // read ViewDataBinding.safeUnbox(loading.getValue())
        boolean loadingGetValueJavaLangObjectNull = ViewDataBinding.safeUnbox(loadingGetValue);

        if((dirtyFlags & 0x3L) != 0) {
          if(loadingGetValueJavaLangObjectNull) {
                dirtyFlags |= 0x8L;
          }
          else {
                dirtyFlags |= 0x4L;
          }
        }

        // read ViewDataBinding.safeUnbox(loading.getValue()) ? View.VISIBLE : View.GONE
        loadingVisibility = ((loadingGetValueJavaLangObjectNull) ? (View.VISIBLE) : (View.GONE));
    }
    if ((dirtyFlags & 0x3L) != 0) {
            // Applied whenever either bit is set, so a full refresh reapplies the current state.
            DataBindingAdapters.setVisibilityWithTransition(this.progressBar, loadingVisibility,
          false);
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
      // 0x2 lies inside 0x3, so the next pass reapplies the current value.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  private ProgressBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field, slot 0, for the loading LiveData; bindings[1] is the progress bar handed to
    // the base class.
    super(bindingComponent, root, 1
        , (android.widget.ProgressBar) bindings[1]
        );
    this.container = (android.widget.FrameLayout) bindings[0];
    this.container.setTag(null);
    this.progressBar.setTag(null);
    setRootTag(root);
    // Leaves 0x2 set so the first pass hides the bar until a true value arrives.
    invalidateAll();
  }

}
