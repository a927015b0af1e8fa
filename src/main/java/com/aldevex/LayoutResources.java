package com.aldevex;

/**
 * Layout resource ids.
 */
public final class LayoutResources {
    public static final int activity_contacts = R.layout.activity_contacts;
    public static final int activity_feed = R.layout.activity_feed;
    public static final int component_button_filled = R.layout.component_button_filled;
    public static final int component_button_outlined = R.layout.component_button_outlined;
    public static final int component_chat_message = R.layout.component_chat_message;
    public static final int component_feed_event = R.layout.component_feed_event;
    public static final int component_feed_event_blank = R.layout.component_feed_event_blank;
    public static final int component_feed_event_group_parent = R.layout.component_feed_event_group_parent;
    public static final int component_feed_event_wrapper = R.layout.component_feed_event_wrapper;
    public static final int component_feed_header = R.layout.component_feed_header;
    public static final int component_feed_tutorial = R.layout.component_feed_tutorial;
    public static final int component_icon = R.layout.component_icon;
    public static final int component_image_page = R.layout.component_image_page;
    public static final int component_progress_bar = R.layout.component_progress_bar;
    public static final int component_section_header = R.layout.component_section_header;
    public static final int component_text = R.layout.component_text;
    public static final int component_text_count = R.layout.component_text_count;
    public static final int component_text_edit_filled_box = R.layout.component_text_edit_filled_box;
    public static final int component_text_edit_outlined_box = R.layout.component_text_edit_outlined_box;
    public static final int component_text_edit_underlined = R.layout.component_text_edit_underlined;
    public static final int component_text_icon = R.layout.component_text_icon;
    public static final int dialog_contacts_mls_update = R.layout.dialog_contacts_mls_update;
    public static final int dialog_contacts_sync = R.layout.dialog_contacts_sync;
    public static final int dialog_feed_enable_notifications = R.layout.dialog_feed_enable_notifications;
    public static final int fragment_contact_detail_edit = R.layout.fragment_contact_detail_edit;
    public static final int list_contact_row = R.layout.list_contact_row;
    public static final int list_saved_search_item = R.layout.list_saved_search_item;
}
