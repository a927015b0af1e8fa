/*
 * Loads a drawable resource and tints it with a colour through the compat wrappers.
 */
package com.aldevex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawables in a given colour.
 */
public final class DrawableUtil {

    private DrawableUtil() {
    }

    /** The drawable resource tinted with the colour (a colour value, not a resource); null if there is none. */
    public static Drawable tintedDrawable(final Context context, final int drawableRes, final int color) {
        final Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource; wrap lets the tint work through DrawableCompat.
        final Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
