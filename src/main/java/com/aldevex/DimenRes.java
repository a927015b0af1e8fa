/*
 * Constants copied from R.dimen, each equal to the id aapt assigned to the dimension of the same
 * name. Like the other id holders, they are compile-time constants inlined into callers, so a
 * change in R reaches callers only when those callers are recompiled.
 */
package com.aldevex;

/**
 * Dimension resource ids.
 */
public final class DimenRes {
    public static final int balloon_side_margin = R.dimen.balloon_side_margin;
    public static final int default_button_width = R.dimen.default_button_width;
    public static final int details_address_touch_adjustment_size = R.dimen.details_address_touch_adjustment_size;
    public static final int details_commute_icon_view_width = R.dimen.details_commute_icon_view_width;
    public static final int details_widget_text_size = R.dimen.details_widget_text_size;
    public static final int large_text_size = R.dimen.large_text_size;
    /**
     * Three separate ids for three list row heights: normal, dense and extra dense.
     */
    public static final int list_item_height = R.dimen.list_item_height;
    public static final int list_item_height_dense = R.dimen.list_item_height_dense;
    public static final int list_item_height_extra_dense = R.dimen.list_item_height_extra_dense;
    public static final int map_polygon_stroke_width = R.dimen.map_polygon_stroke_width;
    public static final int map_status_bar_height = R.dimen.map_status_bar_height;
    public static final int normal_padding = R.dimen.normal_padding;
    public static final int normal_text_size = R.dimen.normal_text_size;
    public static final int set_agent_info_offset_margin_height = R.dimen.set_agent_info_offset_margin_height;
    public static final int small_padding = R.dimen.small_padding;
    /**
     * small, normal, large, x_small and placeholder_large text sizes are five separate dimension
     * resources.
     */
    public static final int small_text_size = R.dimen.small_text_size;
    public static final int snackbar_icon_padding = R.dimen.snackbar_icon_padding;
    public static final int contact_detail_margin_bottom = R.dimen.contact_detail_margin_bottom;
    public static final int details_action_window_width = R.dimen.details_action_window_width;
    public static final int large_padding = R.dimen.large_padding;
    /**
     * Same value as DimenResources.wrap_content; both copy R.dimen.wrap_content.
     */
    public static final int wrap_content = R.dimen.wrap_content;
    public static final int placeholder_large_text_size = R.dimen.placeholder_large_text_size;
    public static final int x_small_text_size = R.dimen.x_small_text_size;
}
