/*
 * Abstract base that keeps a TextEditItem for subclasses to bind; the constructor only passes the
 * local field count to ViewDataBinding.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldevex.ui.epoxy.TextEditItem;

public abstract class ViewModelBindingBase extends ViewDataBinding {

    protected TextEditItem viewModel;

    protected ViewModelBindingBase(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount
        );
    }
}
