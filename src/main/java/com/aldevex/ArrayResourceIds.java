/*
 * Five compile-time int ids for array resources, running without gaps from 2130903040 to
 * 2130903044; the dark mode options and values ids sit next to each other.
 */
package com.aldevex;

public final class ArrayResourceIds {
	public static final int property_sort_labels = 2130903040;

	public static final int settings_appearance_dark_mode_values = 2130903044;

	public static final int settings_appearance_dark_mode_options = 2130903043;

	public static final int property_sort_no_sqft_list_items = 2130903042;

	public static final int property_sort_list_items = 2130903041;
}
