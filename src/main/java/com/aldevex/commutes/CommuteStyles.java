/*
 * Picks a location's colour from a fixed five-entry palette by its colour id, wrapping around past
 * the end.
 */
package com.aldevex.commutes;

import android.content.Context;
import android.graphics.Color;

/**
 * The colours commute locations are told apart by, one per location in list order.
 */
public class CommuteStyles {

    private static final int[] COLORS = {
            Color.parseColor("#1E88E5"),
            Color.parseColor("#43A047"),
            Color.parseColor("#FB8C00"),
            Color.parseColor("#8E24AA"),
            Color.parseColor("#E53935"),
    };

    /**
     * The colour of a location's colour id; ids past the palette start it over.
     */
    public static int getColor(Context context, int colorId) {
        // The modulo wraps the id: with five colours, id 6 gives the second colour and id -2 the
        // third.
        return COLORS[Math.abs(colorId) % COLORS.length];
    }
}
