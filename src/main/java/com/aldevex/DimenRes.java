package com.aldevex;

/**
 * Dimension resource ids.
 */
public final class DimenRes {
    public static final int default_button_width = R.dimen.default_button_width;
    public static final int list_item_height = R.dimen.list_item_height;
    public static final int list_item_height_dense = R.dimen.list_item_height_dense;
    public static final int list_item_height_extra_dense = R.dimen.list_item_height_extra_dense;
    public static final int small_padding = R.dimen.small_padding;
    public static final int snackbar_icon_padding = R.dimen.snackbar_icon_padding;
    public static final int wrap_content = R.dimen.wrap_content;
}
