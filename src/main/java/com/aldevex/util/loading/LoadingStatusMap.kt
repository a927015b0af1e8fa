package com.aldevex.util.loading

import dev.jaldalix.ktx.event.Event

//Holds the different loading statuses
class LoadingStatusMap(defaultLoadingUIElement: LoadingUIElement) : HashMap<String, Event<LoadingStatus>>() {

    var loadingUIElement: LoadingUIElement = defaultLoadingUIElement
    var recentLoadingStatus: LoadingStatus = Loading(false)

    //if any of the statuses is still loading,
    //consider the whole map to be loading
    val loading: Boolean
        get() = this.any {
            // Only a Loading with loading = true counts; Content and ErrorStatus entries do not,
            // and an empty map is not loading.
            it.value.peekContent().let { ls ->
                (ls is Loading && ls.loading)
            }
        }

    fun updateLoadingStatus(key: String, loadingStatus: LoadingStatus, loadingUIElement: LoadingUIElement? = null) {
        // Replaces any earlier status stored under the same key.
        this[key] = Event(loadingStatus)
        // A null element keeps the current one.
        loadingUIElement?.let { this.loadingUIElement = it }
        // Tracks the last status set under any key.
        recentLoadingStatus = loadingStatus
    }
}
