/*
 * Declares the views and variables for a feed group row: a container, an included header binding
 * and a spacer, plus the uiItem and feedItems variables that a concrete subclass binds. Each view
 * is handed in by that subclass's constructor.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldevex.activityfeed.vm.FeedUIItem;
import com.aldevex.ui.adapters.ItemHandlers;

public abstract class ActivityFeedBinding3 extends ViewDataBinding {

    // views
    public final androidx.constraintlayout.widget.ConstraintLayout container;
    public final com.aldevex.databinding.FeedEventBinding header;
    public final android.widget.Space spacer;

    // variables
    protected FeedUIItem.FeedGroupItem uiItem;
    protected ItemHandlers<FeedUIItem> feedItems;

    protected ActivityFeedBinding3(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout container
        , com.aldevex.databinding.FeedEventBinding header
        , View headerContainer
        , android.widget.Space spacer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.header = header;
        // Makes this binding the containing binding of the included header, so header is treated
        // as nested under this row.
        this.setContainedBinding(header);
        this.spacer = spacer;
    }

}
