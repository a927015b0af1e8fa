/*
 * An abstract data binding base for the feed tutorial card. It holds the card's views, including
 * the guidelines and barrier that position them, plus the item and click handler fields that a
 * concrete binding fills. The constructor only stores the views passed in. setItem and
 * setClickHandler are left to the subclass, which decides how each assignment updates the views.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.aldevex.activityfeed.vm.FeedUIItem;
import com.aldevex.ui.adapters.ItemHandlers;

/**
 * Base for the feed tutorial card binding: its views, and the item and click handler it binds.
 */
public abstract class FeedItemBinding2 extends ViewDataBinding {
  public final Barrier barrier;
  public final TextView buttonText;
  public final TextView description;
  public final ImageView flag;
  public final Guideline guidelineBottom;
  public final Guideline guidelineEnd;
  public final Guideline guidelineStart;
  public final Guideline guidelineTop;
  public final ImageView image;
  public final TextView title;

  /**
   * Null until setClickHandler is called. It is typed to tutorial items, so only FeedTutorialItem
   * handlers fit.
   */
  protected ItemHandlers<FeedUIItem.FeedTutorialItem> mClickHandler;
  protected FeedUIItem.FeedTutorialItem mItem;

  protected FeedItemBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, TextView buttonText, TextView description, ImageView flag,
      Guideline guidelineBottom, Guideline guidelineEnd, Guideline guidelineStart,
      Guideline guidelineTop, ImageView image, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrier = barrier;
    this.buttonText = buttonText;
    this.description = description;
    this.flag = flag;
    this.guidelineBottom = guidelineBottom;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.guidelineTop = guidelineTop;
    this.image = image;
    this.title = title;
  }

  public abstract void setClickHandler(ItemHandlers<FeedUIItem.FeedTutorialItem> clickHandler);

  public abstract void setItem(FeedUIItem.FeedTutorialItem item);
}
