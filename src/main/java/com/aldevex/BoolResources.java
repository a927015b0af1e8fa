/*
 * Holds named integer constants for boolean settings, one per name. The class only declares values
 * and has no behaviour, so other code reads these fields to refer to each setting by number.
 */
package com.aldevex;

public final class BoolResources {
    /**
     * Values rise by one from this first constant down the list, so every name in the class has a
     * distinct number.
     */
    public static final int IS_QA_BUILD = 2131034112;
    public static final int IS_RELEASE_BUILD = 2131034113;
    public static final int REPLACE_BASE_URL = 2131034114;
    public static final int abc_action_bar_embed_tabs = 2131034115;
    public static final int abc_allow_stacked_button_bar = 2131034116;
    public static final int abc_config_actionMenuItemAllCaps = 2131034117;
    public static final int chat_server_enabled = 2131034118;
    public static final int config_materialPreferenceIconSpaceReserved = 2131034119;
    public static final int contact_menu_selection = 2131034120;
    public static final int fcm_use_alternate_project = 2131034121;
    public static final int intercom_composer_fits_system_windows = 2131034122;
    public static final int intercom_composer_keyboard_takes_full_screen_in_landscape = 2131034123;
    public static final int intercom_is_two_pane = 2131034124;
    public static final int is_tablet = 2131034125;
    public static final int mtrl_btn_textappearance_all_caps = 2131034126;
    public static final int settings_notifications_activity_default = 2131034127;
    public static final int use_light_navigation = 2131034128;
    public static final int use_light_status = 2131034129;
}
