/*
 * Models a feed badge whose optional color strings become Android color ints at construction,
 * defaulting to gray background and white text when missing or unparseable.
 */
package com.aldevex.activityfeed.models

import android.graphics.Color
import kotlinx.serialization.Serializable

@Serializable
data class FeedBadge(
    val text: String? = null,
    val backgroundColor: String? = null,
    val textColor: String? = null
) {
    val backgroundColorInt: Int = backgroundColor?.let { parseColorOrNull(it) } ?: Color.GRAY
    val textColorInt: Int = textColor?.let { parseColorOrNull(it) } ?: Color.WHITE

    /**
     * Three-character shorthand such as "#abc" is doubled per digit to "#aabbcc" before parsing;
     * any parse failure is logged and yields null, so the caller's default applies.
     */
    private fun parseColorOrNull(s: String): Int? {
        return try {
            Color.parseColor(
                if (s.length == 4) {
                    // we transform "#fff" to "#ffffff"
                    "#([0-9a-fA-F])([0-9a-fA-F])([0-9a-fA-F])".toRegex().replace(s, "#\$1\$1\$2\$2\$3\$3")
                } else {
                    // otherwise return the default input
                    s
                }
            )
        } catch (e: Exception) {
            timber.log.Timber.w(e, "Color: $s")
            null
        }
    }
}
