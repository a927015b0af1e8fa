/*
 * Adapts View long clicks to one shared LongClickHandler, passing the fixed source id given at
 * construction. The handler's boolean answer is returned unchanged, so it decides whether Android
 * treats the long click as consumed.
 */
package com.aldevex.generated.callback;

import android.view.View;

/**
 * The long-click listener a binding hands its views: it calls back into the binding with the id
 * of the view's listener and returns the binding's answer.
 */
public final class LongClickCallbackImpl implements View.OnLongClickListener {
  final LongClickHandler mListener;
  final int mSourceId;

  public LongClickCallbackImpl(LongClickHandler listener, int sourceId) {
    mListener = listener;
    mSourceId = sourceId;
  }

  @Override
  public boolean onLongClick(View callbackArg_0) {
    return mListener.onLongClick(mSourceId, callbackArg_0);
  }

  public interface LongClickHandler {
    boolean onLongClick(int sourceId, View callbackArg_0);
  }
}
