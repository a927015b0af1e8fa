/*
 * Choices of row height for text rows: the tallest fixed height first, then the more compact ones,
 * then a height that follows the content.
 */
package com.aldevex.ui.epoxy

/**
 * How tall a text row is: the list item heights, from normal to extra dense, or as tall as its
 * content.
 */
enum class Density {
    NORMAL,
    DENSE,
    EXTRA_DENSE,
    WRAP_CONTENT
}
