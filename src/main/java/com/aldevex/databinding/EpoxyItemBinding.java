/*
 * Abstract ViewDataBinding base that holds a ButtonItem and its ItemHandlers for subclasses to
 * bind; the constructor passes its arguments unchanged to ViewDataBinding.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldevex.ui.adapters.ItemHandlers;
import com.aldevex.ui.epoxy.ButtonItem;

public abstract class EpoxyItemBinding extends ViewDataBinding {
    protected ButtonItem item;
    protected ItemHandlers<ButtonItem> adapter;

    protected EpoxyItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
