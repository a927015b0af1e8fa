package com.aldevex;

/**
 * String resource ids, resolved with getString. A format entry such as
 * uv_number_of_subscribers_format holds an id, not the format text.
 */
public final class StringResources {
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
}
