/*
 * Constants copied from R.color, each holding the id aapt assigned to the colour of the same name.
 * The R fields this aapt command generates are final, so these are compile-time constants and are
 * inlined into callers; callers compiled against an older R keep the old values until rebuilt.
 */
package com.aldevex;

/**
 * Colour resource ids, resolved with ContextCompat.getColor.
 */
public final class ColorResources {
    public static final int default_divider_color = R.color.default_divider_color;
    public static final int default_text_color = R.color.default_text_color;
    /**
     * default_text_light and default_text_light_color are two different resources with two
     * different ids, as are default_text and default_text_color.
     */
    public static final int default_text_light = R.color.default_text_light;
    public static final int default_text_light_color = R.color.default_text_light_color;
    public static final int default_title_text_color = R.color.default_title_text_color;
    public static final int map_polygon_draw_color = R.color.map_polygon_draw_color;
    public static final int map_polygon_fill_color = R.color.map_polygon_fill_color;
    public static final int map_polygon_stroke_color = R.color.map_polygon_stroke_color;
    /**
     * primary_color, primary_color_dark and primary_color_selected are three separate colour
     * resources.
     */
    public static final int primary_color = R.color.primary_color;
    public static final int primary_color_dark = R.color.primary_color_dark;
    public static final int primary_color_selected = R.color.primary_color_selected;
    public static final int splash_progress_color = R.color.splash_progress_color;
    public static final int colored_button_background = R.color.colored_button_background;
    public static final int default_success_text_color = R.color.default_success_text_color;
    public static final int default_text = R.color.default_text;
    public static final int default_link_text_color = R.color.default_link_text_color;
    public static final int listing_details_default_color = R.color.listing_details_default_color;
}
