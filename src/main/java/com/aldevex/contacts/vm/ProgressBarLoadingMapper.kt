package com.aldevex.contacts.vm

import com.aldevex.util.loading.LoadingStatusMap
import com.aldevex.util.loading.LoadingUIElement

class ProgressBarLoadingMapper : f.b.a.c.a<LoadingStatusMap, Boolean> {
    override fun apply(loading: LoadingStatusMap): Boolean {
        // True only while loading and the progress bar is the element in use.
        return loading.loading && loading.loadingUIElement == LoadingUIElement.PROGRESS_BAR
    }
}
