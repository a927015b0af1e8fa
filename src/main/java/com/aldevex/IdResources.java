package com.aldevex;

/**
 * View ids.
 */
public final class IdResources {
    public static final int badge_new = R.id.badge_new;
    public static final int barrier = R.id.barrier;
    public static final int barrier_top = R.id.barrier_top;
    public static final int contacts_sync_icon = R.id.contacts_sync_icon;
    public static final int dialog_text = R.id.dialog_text;
    public static final int dialog_title = R.id.dialog_title;
    public static final int feed_group_peek = R.id.feed_group_peek;
    public static final int flag = R.id.flag;
    public static final int guideline_bottom = R.id.guideline_bottom;
    public static final int guideline_end = R.id.guideline_end;
    public static final int guideline_start = R.id.guideline_start;
    public static final int guideline_top = R.id.guideline_top;
    public static final int icon = R.id.icon;
    public static final int image = R.id.image;
    public static final int images = R.id.images;
    public static final int indicator = R.id.indicator;
    public static final int space_top = R.id.space_top;
}
