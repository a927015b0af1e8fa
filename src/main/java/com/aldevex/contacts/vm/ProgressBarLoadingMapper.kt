/*
 * True only when loading is on and the status targets PROGRESS_BAR, so loading aimed at any other
 * UI element maps to false.
 */
package com.aldevex.contacts.vm

import androidx.arch.core.util.Function
import com.aldevex.util.loading.LoadingStatusMap
import com.aldevex.util.loading.LoadingUIElement

class ProgressBarLoadingMapper : Function<LoadingStatusMap, Boolean> {
    override fun apply(loading: LoadingStatusMap): Boolean {
        return loading.loading && loading.loadingUIElement == LoadingUIElement.PROGRESS_BAR
    }
}
