/*
 * Declares named integer constants for integer settings such as animation durations, line limits,
 * column counts and lengths. The class holds only values: code elsewhere reads a field to name the
 * setting it needs, and nothing here is computed at run time.
 */
package com.aldevex;

/**
 * Being static final int fields set from literals, these are compile-time constants, so their
 * values are copied into the classes that read them, and a changed value only reaches code that is
 * rebuilt against this class.
 */
public final class IntegerResources {
    /**
     * The constants count up by one from this value in list order, so each name maps to a distinct
     * number; keeping that true needs a new entry to take a number not already in the list.
     */
    public static final int abc_config_activityDefaultDur = 2131427328;
    public static final int abc_config_activityShortDur = 2131427329;
    public static final int app_bar_elevation_anim_duration = 2131427330;
    public static final int bottom_sheet_slide_duration = 2131427331;
    public static final int cancel_button_image_alpha = 2131427332;
    public static final int config_navAnimTime = 2131427333;
    public static final int config_tooltipAnimTime = 2131427334;
    public static final int design_snackbar_text_max_lines = 2131427335;
    public static final int design_tab_indicator_anim_duration_ms = 2131427336;
    public static final int edit_photos_grid_span_count = 2131427337;
    public static final int google_play_services_version = 2131427338;
    public static final int hide_password_duration = 2131427339;
    public static final int intercom_card_slide_in_time = 2131427340;
    public static final int intercom_composer_expanded_column_count = 2131427341;
    public static final int intercom_composer_slide_up_time = 2131427342;
    public static final int intercom_conversation_slide_in_delay = 2131427343;
    public static final int intercom_conversation_slide_in_time = 2131427344;
    public static final int intercom_header_slide_in_time = 2131427345;
    public static final int intercom_max_composer_lines = 2131427346;
    public static final int intercom_profile_offset_px = 2131427347;
    public static final int intercom_profile_slide_in_time = 2131427348;
    public static final int mtrl_badge_max_character_count = 2131427349;
    public static final int mtrl_btn_anim_delay_ms = 2131427350;
    public static final int mtrl_btn_anim_duration_ms = 2131427351;
    public static final int mtrl_calendar_header_orientation = 2131427352;
    public static final int mtrl_calendar_selection_text_lines = 2131427353;
    public static final int mtrl_calendar_year_selector_span = 2131427354;
    public static final int mtrl_card_anim_delay_ms = 2131427355;
    public static final int mtrl_card_anim_duration_ms = 2131427356;
    public static final int mtrl_chip_anim_duration = 2131427357;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131427358;
    public static final int save_search_name_max_length = 2131427359;
    public static final int show_password_duration = 2131427360;
    public static final int status_bar_notification_info_maxnum = 2131427361;
}
