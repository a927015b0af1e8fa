package dev.jaldalix.ktx

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

// Holds the source LiveData, the update action and the delay applied before the action runs.
class MapUpdateViewModel : MediatorLiveData<Any?>() {
    @Suppress("PropertyName")
    internal lateinit var source: LiveData<Any?>
    /**
     * Both must be assigned before an update runs, or access throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var updateFunction: (Any?, Any?) -> Any?
    var delayMillis: Long = 0L
}
