/*
 * Caches typefaces loaded from the assets fonts folder, keyed by file name, for the life of the
 * process.
 */
package com.aldevex.util

import android.content.Context
import android.graphics.Typeface
import timber.log.Timber

/**
 * Loads the fonts that layouts name by file (assets/fonts/NAME), once each.
 */
object FontLoader {
    private val typefaces = HashMap<String, Typeface?>()

    /** The font in assets/fonts/[fontFileName]; null for no name or a font that can't be read. */
    @JvmStatic
    fun getTypeface(context: Context, fontFileName: String?): Typeface? {
        if (fontFileName == null) return null
        return synchronized(typefaces) {
            // Failed loads are cached as null too, so a missing font is tried and logged only
            // once. The lock makes the lookup and the load a single step across threads.
            typefaces.getOrPut(fontFileName) {
                try {
                    Typeface.createFromAsset(context.assets, "fonts/$fontFileName")
                } catch (e: RuntimeException) {
                    Timber.w(e, "Font not found: $fontFileName")
                    null
                }
            }
        }
    }
}
