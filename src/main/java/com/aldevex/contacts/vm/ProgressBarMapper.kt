/*
 * True only while something is loading and the progress bar is the loading element, so
 * swipe-refresh loads never also show the bar.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.util.loading.LoadingStatusMap
import com.aldevex.util.loading.LoadingUIElement

internal class ProgressBarMapper : Function<LoadingStatusMap, Boolean> {
    override fun apply(input: LoadingStatusMap): Boolean {
        val value = input.loading
        val b = value && input.loadingUIElement == LoadingUIElement.PROGRESS_BAR
        return b
    }
}
