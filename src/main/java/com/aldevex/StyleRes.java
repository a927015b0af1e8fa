package com.aldevex;

/**
 * Style resource ids.
 */
public final class StyleRes {
    public static final int TextAppearance_Text = R.style.TextAppearance_Text;
    public static final int TextAppearance_Text_Secondary_Small = R.style.TextAppearance_Text_Secondary_Small;
}
