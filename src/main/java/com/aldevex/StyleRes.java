package com.aldevex;

/**
 * Style resource ids.
 */
public final class StyleRes {
    public static final int EditSearchCriteriaTheme = R.style.EditSearchCriteriaTheme;
    public static final int FragmentDialog = R.style.FragmentDialog;
    public static final int FragmentDialog_Alert = R.style.FragmentDialog_Alert;
    public static final int Material_AppTheme = R.style.Material_AppTheme;
    public static final int TextAppearance_Text = R.style.TextAppearance_Text;
    public static final int TextAppearance_Text_Count = R.style.TextAppearance_Text_Count;
    public static final int TextAppearance_Text_Secondary_Small = R.style.TextAppearance_Text_Secondary_Small;
    public static final int ThemeOverlay_Material_Dialog = R.style.ThemeOverlay_Material_Dialog;
    public static final int Theme_AlertDialog = R.style.Theme_AlertDialog;
}
