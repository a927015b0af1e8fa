/*
 * Holds the colours one listing theme uses and builds them from settings text.
 */
package com.aldevex.search

import android.graphics.Color

/**
 * How listings of one kind (by status) look on the map: the theme's id (listings of themes that
 * share an id share a legend entry), its name and its marker colours.
 */
class ThemeItem(val id: Int, val name: String, private val backgroundColor: Int, private val textColor: Int) {

    enum class ColorType {
        BACKGROUND, TEXT
    }

    /**
     * Every type other than TEXT gives the background colour.
     */
    fun getColor(type: ColorType): Int = if (type == ColorType.TEXT) textColor else backgroundColor

    /**
     * In parse, a missing name falls back to key and a missing background to gray.
     * Color.parseColor throws IllegalArgumentException on text it can't parse.
     */
    companion object {
        /**
         * From a settings entry {id, name, backgroundColor, textColor} (colours as "#RRGGBB");
         * white text by default.
         */
        @JvmStatic
        fun parse(key: String, id: Int, name: String?, background: String?, text: String?): ThemeItem =
            ThemeItem(id, name ?: key,
                      if (background != null) Color.parseColor(background) else Color.GRAY,
                      if (text != null) Color.parseColor(text) else Color.WHITE)
    }
}
