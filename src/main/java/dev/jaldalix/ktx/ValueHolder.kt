/*
 * A MutableLiveData of a non-null type whose getter asserts that a value is present; refresh
 * notifies observers again.
 */
package dev.jaldalix.ktx

import androidx.lifecycle.MutableLiveData

/**
 * A LiveData that always holds a value. refresh() sets the same value again, so observers hear of
 * changes made inside it.
 */
class ValueHolder<T : Any>(value: T) : MutableLiveData<T>(value) {

    override fun getValue(): T = super.getValue()!!

    fun refresh() {
        // LiveData dispatches every set, even of an equal value.
        value = value
    }
}
