/*
 * Holds the view references for a layout with a header, a divider, two included image layouts and
 * a footer, plus a protected TextIconItem view model for subclasses to bind; the constructor only
 * stores the views it is given.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.aldevex.ui.epoxy.TextIconItem;

public abstract class AgentContactLayoutBinding extends ViewDataBinding {
    public final androidx.constraintlayout.widget.ConstraintLayout layout;
    protected TextIconItem mViewModel;
    public final TextView headerText;
    public final View divider;

    public final com.aldevex.databinding.ItemImageBinding topInclude;
    public final com.aldevex.databinding.ItemImageBinding bottomInclude;
    public final TextView footerText;
    protected AgentContactLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.constraintlayout.widget.ConstraintLayout layout
        , TextView headerText
        , View divider
        , com.aldevex.databinding.ItemImageBinding topInclude
        , com.aldevex.databinding.ItemImageBinding bottomInclude
        , TextView footerText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layout = layout;
        this.headerText = headerText;
        this.divider = divider;
        this.topInclude = topInclude;
        // setContainedBinding links each included binding to this one as its container, so their
        // rebinds are driven through this binding.
        setContainedBinding(this.topInclude);
        this.bottomInclude = bottomInclude;
        setContainedBinding(this.bottomInclude);
        this.footerText = footerText;
    }
}
