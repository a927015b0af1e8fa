/*
 * Declares the abstract binding for a contact list row: a container with title and subtitle text
 * views, plus the TextCountItem and click-handler variables a subclass binds.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ContactItemBinding extends ViewDataBinding {
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout container;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.TextView subtitle;
    /**
     * Both variables stay null until the subclass setters assign them.
     */
    protected com.aldevex.ui.epoxy.TextCountItem mItem;
    protected com.aldevex.ui.adapters.ItemHandlers<com.aldevex.ui.epoxy.TextCountItem> mClickHandler;

    protected ContactItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout container
        , View divider
        , android.widget.TextView title
        , android.widget.TextView subtitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.title = title;
        this.subtitle = subtitle;
    }
}
