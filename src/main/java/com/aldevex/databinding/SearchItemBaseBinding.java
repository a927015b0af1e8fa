/*
 * Abstract base for a search item binding: it keeps the icon view and CustomFontTextView label
 * passed in by a subclass, and holds the MraSearchItem that the subclass binds to them.
 */
package com.aldevex.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.aldevex.apis.MraSearchItem;
import com.aldevex.widgets.CustomFontTextView;

public abstract class SearchItemBaseBinding extends ViewDataBinding {

    public final ImageView iconView;
    public final CustomFontTextView labelView;
    protected MraSearchItem searchItem;

    protected SearchItemBaseBinding(Object bindingComponent, View root, int localFieldCount, ImageView iconView, CustomFontTextView labelView) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.labelView = labelView;
    }
}
