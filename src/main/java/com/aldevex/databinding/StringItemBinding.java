/*
 * Abstract ViewDataBinding base that holds a LiveData text source and its ItemHandlers;
 * TextItemBindingImpl fills both through its setters and reads them when it binds.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.aldevex.ui.adapters.ItemHandlers;

public abstract class StringItemBinding extends ViewDataBinding {
    protected LiveData<String> text;
    protected ItemHandlers<String> adapter;

    protected StringItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
