/*
 * Constants copied from R.drawable, each equal to the id aapt assigned to the drawable of the same
 * name. Each id names the resource only; the drawable's image, vector or XML form depends on the
 * resource folder that holds it, not on this class. Like the other id holders, these are
 * compile-time constants inlined into callers, so they track R only when the callers are
 * recompiled.
 */
package com.aldevex;

/**
 * Drawable resource ids.
 */
public final class DrawableResources {
    public static final int bg_detail_widget_action = R.drawable.bg_detail_widget_action;
    public static final int bg_detail_widget_default = R.drawable.bg_detail_widget_default;
    public static final int bg_price_change = R.drawable.bg_price_change;
    public static final int bg_single_button = R.drawable.bg_single_button;
    /**
     * Two separate drawables for the four-cell and nine-cell grid buttons.
     */
    public static final int btn_grid_4 = R.drawable.btn_grid_4;
    public static final int btn_grid_9 = R.drawable.btn_grid_9;
    public static final int default_background_stroke_bottom = R.drawable.default_background_stroke_bottom;
    public static final int ic_cancel_black_24dp = R.drawable.ic_cancel_black_24dp;
    public static final int ic_avatar_placeholder = R.drawable.ic_avatar_placeholder;
    /**
     * Four separate drawables, one for each tutorial overlay image.
     */
    public static final int bg_tutorial_overlay_image_navigate = R.drawable.bg_tutorial_overlay_image_navigate;
    public static final int bg_tutorial_overlay_image_listhub_your_menu = R.drawable.bg_tutorial_overlay_image_listhub_your_menu;
    public static final int bg_tutorial_overlay_image_profile = R.drawable.bg_tutorial_overlay_image_profile;
    public static final int bg_tutorial_overlay_image_search_homes = R.drawable.bg_tutorial_overlay_image_search_homes;
    public static final int ic_details_copylink = R.drawable.ic_details_copylink;
    public static final int ic_filter_list_black_24dp = R.drawable.ic_filter_list_black_24dp;
    public static final int ic_lock_outline_black_18dp = R.drawable.ic_lock_outline_black_18dp;
    public static final int ic_message = R.drawable.ic_message;
    public static final int ic_navigation_back = R.drawable.ic_navigation_back;
    public static final int ic_person_add_black_24dp = R.drawable.ic_person_add_black_24dp;
    public static final int ic_plus = R.drawable.ic_plus;
    public static final int icv_arrow_down_white = R.drawable.icv_arrow_down_white;
    public static final int icv_delete_white_24dp = R.drawable.icv_delete_white_24dp;
    /**
     * One drawable for each commute mode: bike, bus, car and walk.
     */
    public static final int icv_details_commute_bike = R.drawable.icv_details_commute_bike;
    public static final int icv_details_commute_bus = R.drawable.icv_details_commute_bus;
    public static final int icv_details_commute_car = R.drawable.icv_details_commute_car;
    public static final int icv_details_commute_walk = R.drawable.icv_details_commute_walk;
    public static final int powered_by_homespotter = R.drawable.powered_by_homespotter;
    public static final int ic_security_pin_success = R.drawable.ic_security_pin_success;
    public static final int no_listing_image = R.drawable.no_listing_image;
    public static final int ic_search_favorite = R.drawable.ic_search_favorite;
    public static final int ic_arrow_right_black_24dp = R.drawable.ic_arrow_right_black_24dp;
    /**
     * Two separate icons for the agent's email and phone.
     */
    public static final int ic_agent_email = R.drawable.ic_agent_email;
    public static final int ic_agent_phone = R.drawable.ic_agent_phone;
}
