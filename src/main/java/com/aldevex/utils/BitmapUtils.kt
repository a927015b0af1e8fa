/*
 * Decodes an image file at full size into memory using BitmapFactory's default options.
 */
package com.aldevex.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapUtils {

    /**
     * The image in the file, or null when the file is missing or not an image.
     */
    @JvmStatic
    fun loadBitmap(path: String): Bitmap? = BitmapFactory.decodeFile(path)
}
