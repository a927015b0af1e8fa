/*
 * Adapts View clicks to one shared ClickHandler: each instance keeps the source id it was built
 * with, so a single handler can serve many views and tell them apart by that id.
 */
package com.aldevex.generated.callback;

import android.view.View;

/**
 * The click listener a binding hands its views: it calls back into the binding with the id of
 * the view's listener.
 */
public final class ClickCallbackImpl implements View.OnClickListener {
  final ClickHandler mListener;
  final int mSourceId;

  public ClickCallbackImpl(ClickHandler listener, int sourceId) {
    mListener = listener;
    mSourceId = sourceId;
  }

  @Override
  public void onClick(View callbackArg_0) {
    mListener.onClick(mSourceId, callbackArg_0);
  }

  public interface ClickHandler {
    void onClick(int sourceId, View callbackArg_0);
  }
}
