/*
 * Declares three consecutive integer constants naming navigation graphs; it holds values only.
 */
package com.aldevex;

public final class NavGraphResources {

    public static final int activity_feed_nav_graph = 2131689472;
    public static final int contact_detail_nav_graph = 2131689473;
    public static final int contacts_nav_graph = 2131689474;
}
