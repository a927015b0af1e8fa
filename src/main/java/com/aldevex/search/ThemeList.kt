/*
 * Resolves map marker themes by status or by id and reads their colours.
 */
package com.aldevex.search

/**
 * The configured themes (mraPropertyThemeList) by the status name they apply to; "Default"
 * applies to every other status.
 */
class ThemeList(val themes: LinkedHashMap<String, ThemeItem>) {

    /**
     * The theme of a status, ignoring case; the default theme when it has none.
     */
    fun themeFor(status: String?): ThemeItem? =
        themes.entries.firstOrNull { it.key.equals(status, ignoreCase = true) }?.value ?: themes["Default"]

    /**
     * Returns the first theme with the id in insertion order, or null when none has it.
     */
    fun themeById(id: Int): ThemeItem? = themes.values.firstOrNull { it.id == id }

    /**
     * themeFor uses the first key in insertion order that matches. A null status matches no key
     * and gets the theme keyed exactly "Default". This returns 0 when there is neither a matching
     * theme nor a default.
     */
    fun colorFor(status: String?, type: ThemeItem.ColorType): Int = themeFor(status)?.getColor(type) ?: 0
}
