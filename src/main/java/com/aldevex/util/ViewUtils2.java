/*
 * Null-safe findViewById: returns null both for a null root and for an id that is not found.
 */
package com.aldevex.util;

import android.view.View;

/**
 * View lookups that allow for a missing view.
 */
public final class ViewUtils2 {

    private ViewUtils2() {
    }

    /** The view with the id inside root (root itself when it has the id), or null. */
    public static View findView(final View root, final int id) {
        return root != null ? root.findViewById(id) : null;
    }
}
