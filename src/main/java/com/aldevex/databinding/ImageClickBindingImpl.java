/*
 * Binds an ImagePageItem to a layout whose FrameLayout root wraps an ImageView. It loads the
 * model's image URL into the view and sends clicks on the root to the model's click listener.
 * Dirty bit 0x1 marks a new model and 0x2 a full invalidate, and executeBindings does the same
 * work for either. Clicks go through one ClickCallbackImpl created in the constructor, which calls
 * onClick here. onClick reads mModel at click time, so after setModel the new model's listener
 * applies without replacing the view's listener.
 */
package com.aldevex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.aldevex.BR;
import com.aldevex.generated.callback.ClickCallbackImpl;
import com.aldevex.ui.DataBindingAdapters;
import com.aldevex.ui.ImagePageItem;

public class ImageClickBindingImpl extends ImageBinding implements ClickCallbackImpl.ClickHandler {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  private final FrameLayout mboundView0;

  /**
   * Created once with source id 1 and reused by every bind pass, so the view's listener object
   * never changes.
   */
  private final View.OnClickListener mCallback2;

  private long mDirtyFlags = -1;

  public ImageClickBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root) {
    // Two slots: the root at 0 and the image at 1.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private ImageClickBindingImpl(final androidx.databinding.DataBindingComponent bindingComponent, final View root,
      final Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        );
    this.image.setTag(null);
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // listeners
    mCallback2 = new ClickCallbackImpl(this, 1);
    // Runs after mCallback2 is assigned, so the first pass has a listener to attach.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
            // Bit 0x2 means a full refresh, while setModel sets 0x1. Starting at 0x2 guarantees a
            // first pass even before any model is set.
            mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(final int variableId, final Object variable)  {
    boolean variableSet = true;
    // Only BR.model is accepted; any other variable id returns false.
    if (BR.model == variableId) {
      setModel((ImagePageItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * Stores the model, marks it dirty under the lock, notifies observers of BR.model, and then
   * schedules a rebind.
   */
  public void setModel(final ImagePageItem Model) {
    this.mModel = Model;
    synchronized(this) {
      // Sets only the model bit; executeBindings() handles either bit the same way, because 0x3 covers both.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.model);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
    return false;
  }

  /**
   * sourceId is ignored because this binding creates only one callback. A null model or a model
   * with no click listener makes the click do nothing.
   */
  @Override
  public final void onClick(final int sourceId, final View callbackArg_0) {
    // localize variables for thread safety
            // model
            ImagePageItem modelObj = mModel;
            // model != null
            boolean modelModelClickListenerJavaLangObjectNull = false;
            // modelClickListener
            kotlin.jvm.functions.Function1<View, kotlin.Unit> modelClickListener = null;

            modelModelClickListenerJavaLangObjectNull = (modelObj) != (null);
            if (modelModelClickListenerJavaLangObjectNull) {
                modelClickListener = modelObj.getClickListener();

                if (modelClickListener != null) {
                    (modelClickListener).invoke(callbackArg_0);
                }
            }
  }

  @Override
  protected void executeBindings() {
    // The flags are read and cleared under the lock, so a setModel during this pass sets a bit
    // again and causes another pass.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // localize variables for thread safety
            // modelClickListener
            kotlin.jvm.functions.Function1<View, kotlin.Unit> modelClickListener = null;
            // model
            ImagePageItem model = mModel;
            // modelImageUrl
            String modelImageUrl = null;
            boolean modelModelClickListenerJavaLangObjectNull = false;

    // With a null model, both the URL and the listener stay null. The image then receives a null
    // URL and the root is marked not clickable.
    if ((dirtyFlags & 0x3L) != 0) {
                if (model != null) {
                    // read model.clickListener
                    modelClickListener = model.getClickListener();
                    // read model.imageUrl
                    modelImageUrl = model.getImageUrl();
                }

                // read modelClickListener != null
                modelModelClickListenerJavaLangObjectNull = (modelClickListener) != (null);
    }
    if ((dirtyFlags & 0x3L) != 0) {
      // The third argument makes the root clickable only when the model has a click listener.
      DataBindingAdapters.setImageUrl(this.image, modelImageUrl, null, false, null);
      androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.mboundView0, mCallback2, modelModelClickListenerJavaLangObjectNull);
    }
  }
}
