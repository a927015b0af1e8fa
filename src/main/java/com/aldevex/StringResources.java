/*
 * Declares named integer constants for text strings used across the screens, such as error,
 * validation and registration messages. The first group holds literal numbers counting up by one.
 * The second group takes each value from the field of the same name in R.string, so those entries
 * follow whatever R.string holds rather than a number written here. Callers read either kind the
 * same way.
 */
package com.aldevex;

public final class StringResources {
    /**
     * Literal values run one apart from this entry to uv_subscribers; a new literal entry needs a
     * number not used in this group.
     */
    public static final int conversation_deleted = 2131755008;
    public static final int mtrl_badge_content_description = 2131755009;
    public static final int new_messages = 2131755010;
    public static final int properties_found = 2131755011;
    public static final int term = 2131755012;
    public static final int uv_articles = 2131755013;
    public static final int uv_comments = 2131755014;
    public static final int uv_ideas = 2131755015;
    public static final int uv_number_of_subscribers_format = 2131755016;
    public static final int uv_people = 2131755017;
    public static final int uv_subscribers = 2131755018;
    /**
     * From here on every constant copies the same-named R.string field, so renaming or removing
     * one of those fields breaks this line, and adding a string here means adding its R.string
     * entry too.
     */
    public static final int account_created_title = R.string.account_created_title;
    public static final int activate_account_message = R.string.activate_account_message;
    public static final int activate_account_title = R.string.activate_account_title;
    public static final int an_error_has_occurred = R.string.an_error_has_occurred;
    public static final int contact_add_agent = R.string.contact_add_agent;
    public static final int contact_edit_agent = R.string.contact_edit_agent;
    public static final int deleting_contact = R.string.deleting_contact;
    public static final int error = R.string.error;
    public static final int homespotter = R.string.homespotter;
    public static final int invalid_email_address = R.string.invalid_email_address;
    public static final int invalid_password = R.string.invalid_password;
    public static final int invalid_phone = R.string.invalid_phone;
    public static final int invalid_zip_code = R.string.invalid_zip_code;
    public static final int missing_phone = R.string.missing_phone;
    public static final int missing_register_field = R.string.missing_register_field;
    public static final int network_problem = R.string.network_problem;
    public static final int ok = R.string.ok;
    public static final int password_length = R.string.password_length;
    public static final int passwords_do_not_match = R.string.passwords_do_not_match;
    public static final int permission_home_spotter_camera = R.string.permission_home_spotter_camera;
    public static final int register = R.string.register;
    public static final int registration_terms_and_link_text = R.string.registration_terms_and_link_text;
    public static final int saving_contact = R.string.saving_contact;
    public static final int selected = R.string.selected;
    public static final int status_filter_label = R.string.status_filter_label;
    public static final int status_filter_title = R.string.status_filter_title;
    public static final int terms_of_use = R.string.terms_of_use;
    public static final int warning = R.string.warning;
}
