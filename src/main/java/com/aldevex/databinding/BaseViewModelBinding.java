/*
 * Abstract binding base that holds a TextEditItem viewModel and declares no views; subclasses
 * supply the views and the binding logic.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.aldevex.ui.epoxy.TextEditItem;

public abstract class BaseViewModelBinding extends ViewDataBinding {

    // variables
    protected TextEditItem viewModel;

    protected BaseViewModelBinding(Object _bindingComponent, View _root, int _localFieldCount
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
