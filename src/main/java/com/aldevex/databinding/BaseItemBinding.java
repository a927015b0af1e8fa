/*
 * Abstract data-binding base that adds one protected epoxyHolder slot of type TextEditItem and
 * passes its constructor arguments unchanged to ViewDataBinding.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldevex.ui.epoxy.TextEditItem;

public abstract class BaseItemBinding extends ViewDataBinding {

    protected TextEditItem epoxyHolder;

    protected BaseItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
