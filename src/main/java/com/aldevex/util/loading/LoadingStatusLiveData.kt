package com.aldevex.util.loading

import androidx.lifecycle.LiveData

/*
The LoadingStatusLiveData effectively becomes a convenient
wrapper around the internal LoadingStatusMap
allowing setValue()/postValue() to make advantage of the LiveData
life cycle advantages. It also encapsulates the logic to get
and set loading statuses from the map directly.
 */
class LoadingStatusLiveData(private val defaultLoadingUIElement: LoadingUIElement) : LiveData<LoadingStatusMap>() {

    fun setLoadingStatus(key: String, loadingStatus: LoadingStatus) {
        setLoadingStatusWithUI(key, loadingStatus, null)
    }

    fun setLoadingStatusWithUI(key: String, loadingStatus: LoadingStatus, element: LoadingUIElement?) {
        // The map is created on the first status, with the default UI element.
        if (value == null) {
            value = LoadingStatusMap(defaultLoadingUIElement)
        }
        value?.updateLoadingStatus(key, loadingStatus, element)
        // The map was changed in place, so value must be set again for observers to hear of it.
        refresh()
    }

    fun updateLoadingUIElement(loadingUIElement: LoadingUIElement = defaultLoadingUIElement) {
        // Sends no update to observers, and does nothing before the first status is set.
        value?.loadingUIElement = loadingUIElement
    }

    /*
      Inform any already registered observers that they
      should update themselves.
     */
    fun refresh() {
        // Setting the same instance still notifies observers. This uses setValue, so it must run
        // on the main thread.
        value = value
    }
}
