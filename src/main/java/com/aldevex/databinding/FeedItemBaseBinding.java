/*
 * Abstract base that holds the FeedHeaderItem variable for feed item bindings; subclasses bind its
 * values to their views.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldevex.activityfeed.vm.FeedUIItem;

public abstract class FeedItemBaseBinding extends ViewDataBinding {

    protected FeedUIItem.FeedHeaderItem item;

    protected FeedItemBaseBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
