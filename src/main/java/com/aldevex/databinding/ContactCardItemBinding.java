/*
 * Declares the abstract binding for a contact card: it holds the card view and its title, subtitle
 * and footer text views, plus the chat message item and click-handler variables that a subclass
 * binds.
 */
package com.aldevex.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ContactCardItemBinding extends ViewDataBinding {
    @NonNull
    public final com.google.android.material.card.MaterialCardView card;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.TextView subtitle;
    @NonNull
    public final android.widget.TextView footer;
    /**
     * Both variables are read by the subclass when it binds and stay null until they are set.
     */
    protected com.aldevex.chat.epoxy.ChatMessageItem item;
    protected com.aldevex.ui.adapters.ItemHandlers<com.aldevex.chat.epoxy.ChatMessageItem> clickHandler;

    protected ContactCardItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.card.MaterialCardView card
        , android.widget.ImageView icon
        , android.widget.TextView title
        , android.widget.TextView subtitle
        , android.widget.TextView footer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
    }
}
