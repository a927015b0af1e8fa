/*
 * Declares named integer constants for menus, among them the bottom bar, contact detail, map, PDF
 * viewer and saved search menus, numbered one apart in list order; the class has no logic.
 */
package com.aldevex;

public final class MenuResources {
    public static final int menu_bottom_bar = 2131623936;
    public static final int menu_contact_detail = 2131623937;
    public static final int menu_contact_detail_edit = 2131623938;
    public static final int menu_edit_photos = 2131623939;
    public static final int menu_map = 2131623940;
    public static final int menu_pdf_viewer = 2131623941;
    public static final int menu_saved_searches = 2131623942;
    public static final int multi_select_delete = 2131623943;
    public static final int uv_forum = 2131623944;
    public static final int uv_portal = 2131623945;
}
