/*
 * Abstract base that holds a FeedEventItem, an ItemHandlers<FeedUIItem> and the included
 * FeedEventBinding. The constructor registers that included binding as contained, so its rebind
 * requests are routed through this binding.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldevex.activityfeed.vm.FeedUIItem;
import com.aldevex.ui.adapters.ItemHandlers;

public abstract class FeedEventItemBindingBase extends ViewDataBinding {

    protected FeedUIItem.FeedEventItem feedEventItem;
    protected ItemHandlers<FeedUIItem> feedItems;
    public final FeedEventBinding feedEventView;

    protected FeedEventItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , FeedEventBinding feedEventView
    ) {
        super(_bindingComponent, _root, _localFieldCount
        );
        this.feedEventView = feedEventView;
        setContainedBinding(this.feedEventView);
    }
}
