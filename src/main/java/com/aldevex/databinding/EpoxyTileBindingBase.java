/*
 * An abstract data binding base for a tile row that keeps references to its container, its texts,
 * its divider and two nested image bindings. The constructor stores the views that a concrete
 * binding found and registers both nested bindings as contained, so they are rebound along with
 * this one. item is protected and is not set here, so it stays null until a subclass assigns it.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.aldevex.ui.epoxy.TextIconItem;

/**
 * Holds a text, a description, a divider and two ItemImageBinding includes (the end and the start
 * icon) under one ConstraintLayout.
 */
public abstract class EpoxyTileBindingBase extends ViewDataBinding {
    public final androidx.constraintlayout.widget.ConstraintLayout container;
    protected TextIconItem item;
    public final TextView descriptionView;
    public final View divider;

    public final com.aldevex.databinding.ItemImageBinding iconEnd;
    public final com.aldevex.databinding.ItemImageBinding iconStart;
    public final TextView textView;
    protected EpoxyTileBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout container
        , TextView descriptionView
        , View divider
        , com.aldevex.databinding.ItemImageBinding iconEnd
        , com.aldevex.databinding.ItemImageBinding iconStart
        , TextView textView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.descriptionView = descriptionView;
        this.divider = divider;
        this.iconEnd = iconEnd;
        // Registers each include as a child so rebinds and lifecycle reach it through this
        // binding.
        setContainedBinding(this.iconEnd);
        this.iconStart = iconStart;
        // iconStart is registered the same way; a nested binding left unregistered would not be
        // executed when this binding is.
        setContainedBinding(this.iconStart);
        this.textView = textView;
    }
}
