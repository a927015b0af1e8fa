/*
 * Twelve compile-time int ids for XML resources. The values are distinct and lie between
 * 2132148224 and 2132148237, with 2132148225 and 2132148229 unused. As static final literals they
 * are copied into any class that reads them, so a change needs those classes recompiled.
 */
package com.aldevex;

public final class XmlResourceIds {
	public static final int activity_feed_toolbar = 2132148224;

	public static final int settings = 2132148232;

	public static final int searchable = 2132148231;

	public static final int image_share_filepaths = 2132148228;

	public static final int provider_paths = 2132148230;

	public static final int contact_detail_toolbar = 2132148227;

	public static final int standalone_badge = 2132148233;

	public static final int contact_detail_edit_toolbar = 2132148226;

	public static final int standalone_badge_gravity_top_start = 2132148236;

	public static final int standalone_badge_gravity_bottom_end = 2132148234;

	public static final int standalone_badge_offset = 2132148237;

	public static final int standalone_badge_gravity_bottom_start = 2132148235;
}
