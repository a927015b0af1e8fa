/*
 * Pads a view's bottom by the system bar inset so content stays clear of the bars, and leaves the
 * other sides' padding as they are at each pass.
 */
package com.aldevex.util;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window helpers.
 */
public final class WindowUtil {

    private WindowUtil() {
    }

    /**
     * Keeps the view's content clear of the system bars below it: the bottom inset is added to
     * its bottom padding.
     */
    public static void applyInsets(Activity activity, final View view) {
        if (view == null)
            return;
        // Captured once so repeated passes add to the original value: a padding of 8 plus a 48 bar
        // gives 56 every time instead of growing.
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom + bars.bottom);
                return insets;
            }
        });
        // Asks for an insets pass now, so the padding applies even to a view that already received
        // its insets.
        ViewCompat.requestApplyInsets(view);
    }
}
