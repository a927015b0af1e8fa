package com.aldevex.util.ktx

import android.graphics.Rect
import android.view.View
import kotlin.math.roundToInt

/**
 * The keyboard counts as open when the visible window area is more than 100dp shorter than the root view.
 */
fun View.isKeyboardOpen(): Boolean {
    val visibleBounds = Rect()
    rootView.getWindowVisibleDisplayFrame(visibleBounds)
    // For example, a 2000px root with a 1200px visible frame differs by 800px. That exceeds 263px,
    // which is 100dp at density 2.625.
    val heightDiff = rootView.height - visibleBounds.height()
    val marginOfError = context.convertDpToPx(100F).roundToInt()

    return heightDiff > marginOfError
}
