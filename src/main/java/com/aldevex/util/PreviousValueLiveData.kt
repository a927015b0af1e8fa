/*
 * Extends MutableLiveData to remember the value it held before the latest setValue call, readable
 * through getPreviousValue.
 */
package com.aldevex.util

import androidx.lifecycle.MutableLiveData

class PreviousValueLiveData<T>(initialValue: T) : MutableLiveData<T>(initialValue) {
    private var previousValue: T? = null

    override fun postValue(value: T) {
        super.postValue(value)
    }

    override fun setValue(value: T) {
        // This is read before super.setValue so it still holds the old value; it stays null until
        // the first setValue.
        previousValue = this.value
        super.setValue(value)
    }

    val getPreviousValue: T?
        get() = previousValue
}
