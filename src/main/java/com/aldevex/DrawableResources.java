package com.aldevex;

/**
 * Drawable resource ids.
 */
public final class DrawableResources {
    public static final int ic_cancel_black_24dp = R.drawable.ic_cancel_black_24dp;
    public static final int ic_avatar_placeholder = R.drawable.ic_avatar_placeholder;
    public static final int no_listing_image = R.drawable.no_listing_image;
}
