package com.aldevex;

/**
 * String resource ids, resolved with getString.
 */
public final class StringResources2 {
    public static final int activity_feed_event_collapse = R.string.activity_feed_event_collapse;
    public static final int activity_feed_event_expand = R.string.activity_feed_event_expand;
    public static final int an_error_has_occurred = R.string.an_error_has_occurred;
    public static final int contacts_list_no_name = R.string.contacts_list_no_name;
    public static final int search_hint = R.string.search_hint;
    public static final int search_hint_ca = R.string.search_hint_ca;
    public static final int no_properties_match = R.string.no_properties_match;
}
