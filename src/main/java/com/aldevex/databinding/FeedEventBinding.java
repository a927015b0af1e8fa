/*
 * Abstract data-binding class for a feed event layout that exposes fourteen views as public final
 * fields and declares setters for the bound event item and its handlers. A concrete subclass
 * supplies the view instances through the protected constructor and implements setItem and
 * setItemHandler.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.MapView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.aldevex.activityfeed.vm.FeedUIItem;
import com.aldevex.ui.adapters.ItemHandlers;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

public abstract class FeedEventBinding extends ViewDataBinding {

  public final MaterialButton primaryButton;

  public final MaterialButton secondaryButton;

  public final TextView titleText;

  public final ViewPager2 pager;

  public final IndefinitePagerIndicator pagerIndicator;

  public final TextView subtitleText;

  public final TextView detailText;

  public final TextView timeText;

  public final MapView mapView;

  public final FrameLayout contentFrame;

  public final Chip actionChip;

  public final TextView footerText;

  public final TextView headerText;

  public final TextView captionText;

  /**
   * Bound variables; nothing in this class assigns them, so they stay null until code outside it
   * does.
   */
  protected FeedUIItem.FeedEventItem feedEventItem;

  protected ItemHandlers<FeedUIItem> itemAdapter;

  /**
   * Takes more views than it keeps: the barriers, guidelines and chipHelper are accepted but not
   * stored, so callers can reach only the fields above. _localFieldCount goes unchanged to
   * ViewDataBinding, which sizes its observable-field tracking from it.
   */
  protected FeedEventBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Barrier barrier, Barrier bottomBarrier, MaterialButton primaryButton,
      MaterialButton secondaryButton, TextView titleText, Guideline leftColumn, Guideline rightColumn,
      Guideline topRow, ViewPager2 pager, IndefinitePagerIndicator pagerIndicator,
      TextView subtitleText, TextView detailText, TextView timeText, MapView mapView,
      FrameLayout contentFrame, Chip actionChip, TextView footerText, Space chipHelper,
      TextView headerText, TextView captionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.titleText = titleText;
    this.pager = pager;
    this.pagerIndicator = pagerIndicator;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.timeText = timeText;
    this.mapView = mapView;
    this.contentFrame = contentFrame;
    this.actionChip = actionChip;
    this.footerText = footerText;
    this.headerText = headerText;
    this.captionText = captionText;
  }

  /**
   * Subclasses implement this to bind a new event; the parameter is the nested FeedEventItem type,
   * not any FeedUIItem.
   */
  public abstract void setItem(FeedUIItem.FeedEventItem feedEventItem);

  public abstract void setItemHandler(ItemHandlers<FeedUIItem> itemAdapter);
}
