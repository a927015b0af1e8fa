/*
 * Hides or shows table rows by their index. Collapsing keeps the first COLLAPSED_ROW_COUNT
 * children visible and sets the rest GONE; expanding shows every row.
 */
package com.aldevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableLayout;

/**
 * A table that, collapsed, shows only its first rows; expanded, all of them.
 */
public class ExpandableTableLayout extends TableLayout {

    static final int COLLAPSED_ROW_COUNT = 10;

    private boolean expanded = true;

    public ExpandableTableLayout(Context context) {
        super(context);
    }

    public ExpandableTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (int i = 0; i < getChildCount(); i++) {
            // Visibility changes only when this method runs. For example, with 25 rows collapsed,
            // rows 0–9 show and rows 10–24 are gone.
            getChildAt(i).setVisibility(expanded || i < COLLAPSED_ROW_COUNT ? View.VISIBLE : View.GONE);
        }
    }
}
