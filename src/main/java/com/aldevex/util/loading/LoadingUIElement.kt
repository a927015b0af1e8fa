/*
 * Lets a caller say which indicator shows that loading is in progress.
 */
package com.aldevex.util.loading

// The view that shows a loading status
enum class LoadingUIElement {
    PROGRESS_BAR,
    SWIPE_REFRESH
}
