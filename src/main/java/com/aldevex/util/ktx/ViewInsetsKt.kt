/*
 * Extension functions that add window insets to a view's padding on chosen sides. Each keeps the
 * padding the view had when the function was called and adds the inset to it, so repeated inset
 * dispatches never stack. applyRootInsetsPadding listens on the root view and uses system window
 * insets. It drops the bottom inset while the keyboard is open. applyInsetsPadding listens on the
 * view itself and uses stable insets.
 */
@file:JvmName("ViewInsetsKt")

package com.aldevex.util.ktx

import android.view.View
import dev.chrisbanes.insetter.doOnApplyWindowInsets

fun View.applyRootInsetsPadding(applyLeft: Boolean, applyTop: Boolean, applyRight: Boolean, applyBottom: Boolean) {
    // These are read once, at call time; every callback adds insets to them rather than to the
    // current padding.
    val initialLeft = this.paddingLeft
    val initialTop = this.paddingTop
    val initialRight = this.paddingRight
    val initialBottom = this.paddingBottom
    this.rootView.doOnApplyWindowInsets { _, insets, _ ->
        val paddingStart = if (applyLeft) insets.systemWindowInsetLeft else 0
        val paddingTop = if (applyTop) insets.systemWindowInsetTop else 0
        val paddingEnd = if (applyRight) insets.systemWindowInsetRight else 0
        // While isKeyboardOpen reports true, only the original bottom padding is kept.
        val paddingBottom = if (applyBottom && !this.isKeyboardOpen()) insets.systemWindowInsetBottom else 0
        this.setPadding(
                paddingStart + initialLeft,
                paddingTop + initialTop,
                paddingEnd + initialRight,
                paddingBottom + initialBottom
        )
    }
}

fun View.applyInsetsPadding(applyLeft: Boolean, applyTop: Boolean, applyRight: Boolean, applyBottom: Boolean) {
        // initialState carries the padding the library recorded when the listener was attached.
        this.doOnApplyWindowInsets { _, insets, initialState ->
            val paddingStart = if (applyLeft) insets.stableInsetLeft else 0
            val paddingTop = if (applyTop) insets.stableInsetTop else 0
            val paddingEnd = if (applyRight) insets.stableInsetRight else 0
            val paddingBottom = if (applyBottom) insets.stableInsetBottom else 0
            this.setPadding(
                    paddingStart + initialState.paddings.left,
                    paddingTop + initialState.paddings.top,
                    paddingEnd + initialState.paddings.right,
                    paddingBottom + initialState.paddings.bottom
            )
        }
}

/**
 * Pads this view by the window's top and bottom insets, each only when asked.
 */
fun View.applyInsets(applyTop: Boolean, applyBottom: Boolean) = applyInsetsPadding(false, applyTop, false, applyBottom)
